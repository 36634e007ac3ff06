/*
 * Wraps one recuperation enum value fixed at construction and compares two readings by that value,
 * ignoring the strict flag.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.Recuperation;

/**
 * #recuperation_level = uint16_t (0x00: EvalForPath | 0x01: Coasting | 0x02: OverrunOperation | 0x03: OffActive)
 */
public class RecuperationLevel extends DataObject {
    private final Recuperation mLevel;

    public RecuperationLevel(final Recuperation level) {
        mLevel = level;
    }

    public Recuperation getLevel() {
        return mLevel;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        RecuperationLevel object = (RecuperationLevel) data;
        // Calls equals on the other object's level, so a null level there throws
        // NullPointerException.
        return object.getLevel().equals(getLevel());
    }

}
