package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * State of property (speed, oil warning etc.)
 */
public enum SpeedState {
    invalid, valid, maximum, not_calculated, initial;

    /**
     * Parse String to enum
     *
     * @return enum, or invalid if not exists
     */
    public static SpeedState parseState(String iState) {
        // The fallback is invalid, so unknown strings read as an invalid speed rather than as
        // missing data.
        return EnumSerializer.parseEnum(SpeedState.class, invalid, iState);
    }

}
