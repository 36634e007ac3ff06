package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * All possible indicators states
 */
public enum IndicatorState {
    off,
    left,
    right,
    left_right;

    /**
     * Parse String to enum
     *
     * @return enum, or off if not exists
     */
    public static IndicatorState parseState(String iState) {
        // Unmatched input falls back to off, because this enum has no separate no-data state.
        return EnumSerializer.parseEnum(IndicatorState.class, off, iState);
    }

}
