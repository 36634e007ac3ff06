/*
 * Keeps the hour and minutes as doubles, and two times are equal only when both match exactly.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class VehicleTime extends DataObject {

    private final double mHour;
    private final double mMinutes;


    public VehicleTime(double hour, double minutes) {
        mHour = hour;
        mMinutes = minutes;
    }

    public double getMinutes() {
        return mMinutes;
    }

    public double getHour() {
        return mHour;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        VehicleTime that = (VehicleTime) o;
        // Seconds are not tracked, so one 8:30 reading equals any other 8:30 reading. Both parts
        // are compared with ==.
        return that.getHour() == mHour && that.getMinutes() == mMinutes;
    }
}
