/*
 * Immutable snapshot of a ride's state, its vin (possibly null) and an inactive-since time, passed
 * through RideStatusBus.
 */
package cz.quatano.android.oneapp.lib.rx;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Sessions change data.
 */
public class RideStatus {

    @NonNull
    private final State mState;
    @Nullable
    private final String mVin;
    private final long mInactiveSince;

    /**
     * The vin is taken without a null check, matching the nullable getter.
     */
    public RideStatus(@NonNull State state, String vin, long inactiveSince) {
        mState = state;
        mVin = vin;
        mInactiveSince = inactiveSince;
    }

    @NonNull
    public State getState() {
        return mState;
    }

    /**
     * @return Ride vin.
     */
    @Nullable
    public String getVin() {
        return mVin;
    }

    /**
     * @return Time since which the ride is inactive.
     */
    public long getInactiveSince() {
        return mInactiveSince;
    }

    /**
     * RideStatusBus compares these with == when filtering repeats.
     */
    public enum State {
        STARTED,
        ENDED,
        PAUSED
    }
}
