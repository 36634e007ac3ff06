/*
 * Holds one day-mileage value and compares readings by that number.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class DayMileage extends DataObject {
    private final double mValue;

    public DayMileage(double value) {
        mValue = value;
    }

    public double getValue() {
        return mValue;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        // The instanceof test makes a direct call with the wrong type return false instead of
        // throwing.
        return dataObject instanceof DayMileage && mValue == ((DayMileage)dataObject).mValue;
    }
}
