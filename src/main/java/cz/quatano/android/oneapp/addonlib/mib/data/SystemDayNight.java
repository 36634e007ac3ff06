/*
 * Wraps one display mode enum value fixed at construction and compares readings by it in both
 * modes.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DisplayMode;

/**
 * # system_day_night = uint32_t (0x00000001: daymode | 0x00000002: nightmode)
 */
public class SystemDayNight extends DataObject {
    private final DisplayMode mMode;

    public DisplayMode getMode() {
        return mMode;
    }

    public SystemDayNight(final DisplayMode mode) {
        mMode = mode;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        SystemDayNight object = (SystemDayNight) data;
        // Calls equals on the other object's mode, so a null mode there throws
        // NullPointerException.
        return object.getMode().equals(getMode());
    }
}
