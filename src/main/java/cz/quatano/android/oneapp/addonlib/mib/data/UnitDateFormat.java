/*
 * Wraps a DateForm setting so it can be compared as a DataObject.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DateForm;

public class UnitDateFormat extends DataObject {
    private final DateForm mUnit;

    public UnitDateFormat(DateForm unit) {
        mUnit = unit;
    }

    public DateForm getUnit() {
        return mUnit;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // Uses equals whatever the value of semanticCompare. A null unit on the other object
        // throws NullPointerException.
        return ((UnitDateFormat) o).getUnit().equals(mUnit);
    }
}
