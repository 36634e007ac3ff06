/*
 * Wraps a PressureUnit setting as a DataObject, and two instances are equal when their units are
 * equal.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.PressureUnit;

public class UnitPressure extends DataObject {

    private final PressureUnit mUnit;

    public UnitPressure(PressureUnit pressureUnit) {
        mUnit = pressureUnit;
    }

    public PressureUnit getUnit() {
        return mUnit;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // Both compare modes behave the same. The cast and the getUnit().equals call throw if the
        // other object is another type or has a null unit.
        return ((UnitPressure) o).getUnit().equals(mUnit);
    }
}
