/*
 * Stores year, month and day-of-month as doubles. Two dates are equal only when all three
 * components match exactly.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class VehicleDate extends DataObject {

    private final double mYear;
    private final double mMonth;
    private final double mDate;

    public VehicleDate(double year, double month, double date) {
        mYear = year;
        mMonth = month;
        mDate = date;
    }

    public double getDate() {
        return mDate;
    }

    public double getMonth() {
        return mMonth;
    }

    public double getYear() {
        return mYear;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        VehicleDate that = (VehicleDate) o;
        // Plain == on doubles, so a month of 5.0 and 5.0000001 differ, and a NaN component never
        // equals anything, itself included.
        return that.getDate() == mDate && that.getMonth() == mMonth && that.getYear() == mYear;
    }
}
