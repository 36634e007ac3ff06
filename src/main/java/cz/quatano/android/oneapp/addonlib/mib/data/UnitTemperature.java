/*
 * Wraps a TemperatureUnit2 setting as a DataObject, compared by the unit value alone.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit2;

@SuppressWarnings("unused")
public class UnitTemperature extends DataObject {

    private final TemperatureUnit2 mUnit;

    public UnitTemperature(TemperatureUnit2 unit) {
        mUnit = unit;
    }

    public TemperatureUnit2 getUnit() {
        return mUnit;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // semanticCompare is ignored. A null unit on the other instance throws
        // NullPointerException, while a null mUnit here only returns false.
        return ((UnitTemperature) o).getUnit().equals(mUnit);
    }
}
