/*
 * Displays one ride's distance, type and start time, and reports clicks on the row to an optional
 * RideClickListener. The view is passed in already inflated. The holder keeps the last bound
 * RideEntry for getRide.
 */
package cz.quatano.android.oneapp.addon.logbook.app.holder;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.listener.RideClickListener;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.lib.R;

import java.util.Date;

/**
 * Ride item holder Class
 */
public class RideHolder extends BaseHolder {

    private TextView mDistance;
    private TextView mType;
    private TextView mTime;
    private RelativeLayout mLayout;
    private RideEntry mRide;
    private RideClickListener mRideClickListener;

    public RideHolder(View itemView, @Nullable RideClickListener rideClickListener) {
        super(itemView);
        this.mLayout = (RelativeLayout) itemView.findViewById(R.id.ride_item);
        this.mDistance = (TextView) itemView.findViewById(R.id.ride_distance);
        this.mType = (TextView) itemView.findViewById(R.id.ride_type);
        this.mTime = (TextView) itemView.findViewById(R.id.ride_time);

        // May be null; the check is done at click time, so rows without a listener simply ignore
        // clicks.
        this.mRideClickListener = rideClickListener;
    }

    /*
     * Bind ride to this holder
     *
     * @param ride
     */
    public void bind(final RideEntry ride) {
        this.mRide = ride;

        // The raw distance is divided by 1000 and passed as kilometres, so 15300 becomes 15.3.
        // DistanceUnit.format then converts it to the app's units, and element [2] of its result
        // is shown.
        this.mDistance.setText(DistanceUnit.format(getContext(), ride.getDistance() / 1000.00, DistanceUnit.km, Application.getInstance().getUnits())[2]);
        this.mType.setText(getString(ride.isBusinessRide() ? R.string.logbook_log_bunsiness_trip : R.string.logbook_personal_trip));
        this.mTime.setText(FormatUtils.formatTime(new Date(ride.getStartTime())));

        // Set listener
        final RideHolder holder = this;
        // The listener is replaced on each bind and captures this bind's ride, so a click reports
        // the ride currently shown together with the row view.
        mLayout.setOnClickListener(v -> {
            if (holder.mRideClickListener != null) {
                holder.mRideClickListener.onRideSelected(ride, holder.itemView);
            }
        });
    }

    /**
     * Returns null until bind has been called.
     */
    public RideEntry getRide() {
        return mRide;
    }
}
