/*
 * Lazily created single bus for RideStatus values, replaying the latest status to each new
 * listener and dropping repeats.
 */
package cz.quatano.android.oneapp.lib.rx;

import android.text.TextUtils;

import rx.Observable;
import rx.observables.ConnectableObservable;

/**
 * Sessions change {@link AbstractRxBus}.
 */
public class RideStatusBus extends AbstractRxBus<RideStatus> {
    private static RideStatusBus sInstance;

    private RideStatusBus() {
    }

    public static RideStatusBus getInstance() {
        if (sInstance == null)
            sInstance = new RideStatusBus();

        return sInstance;
    }

    @Override
    protected ConnectableObservable<RideStatus> createObservable() {
        return Observable.create(this).replay(1);
    }

    @Override
    public void notify(RideStatus rideStatus) {
        RideStatus lastData = getLastData();

        // Skips a status equal to the last delivered one in state and vin, ignoring inactiveSince:
        // PAUSED with vin A sent twice passes once, and two null vins count as equal.
        if (lastData != null && lastData.getState() == rideStatus.getState()
                && TextUtils.equals(lastData.getVin(), rideStatus.getVin()))
            return;

        super.notify(rideStatus);
    }
}
