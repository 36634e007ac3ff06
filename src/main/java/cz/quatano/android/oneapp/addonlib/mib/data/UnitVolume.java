/*
 * Converts a volume unit string into a UnitVolumeEnum at construction, then compares instances by
 * that converted value.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.UnitVolumeEnum;

import java.util.Objects;

@SuppressWarnings("unused")
public class UnitVolume extends DataObject {

    private final UnitVolumeEnum mVolumeUnit;

    public UnitVolume(String volumeUnit) {
        // The string is resolved only here, and only the enum result is kept, so the original text
        // cannot be read back later.
        mVolumeUnit = UnitVolumeEnum.getUnit(volumeUnit);
    }

    public UnitVolumeEnum getVolumeUnit() {
        return mVolumeUnit;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // Objects.equals lets two null conversion results match without throwing.
        return Objects.equals(((UnitVolume) o).getVolumeUnit(), getVolumeUnit());
    }
}
