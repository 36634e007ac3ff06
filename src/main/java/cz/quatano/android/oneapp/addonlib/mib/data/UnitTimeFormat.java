/*
 * Wraps a TimeFormat setting as a DataObject, and equality means the same TimeFormat.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeFormat;

public class UnitTimeFormat extends DataObject {
    private final TimeFormat mUnit;

    public UnitTimeFormat(TimeFormat unit) {
        mUnit = unit;
    }

    public TimeFormat getUnit() {
        return mUnit;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // This is the same check in both modes. The cast fails with ClassCastException for any
        // other DataObject type.
        return ((UnitTimeFormat) o).getUnit().equals(mUnit);
    }
}
