package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * State of property (speed, oil warning etc.)
 */
public enum PropertyState {
    invalid,
    valid,
    maximum,
    not_calculated,
    initial,
    noData;

    /**
     * Parse String to enum
     *
     * @return enum, or noData if not exists
     */
    public static PropertyState parseState(String iState) {
        // noData is the fallback passed to EnumSerializer.
        return EnumSerializer.parseEnum(PropertyState.class, noData, iState);
    }

}
