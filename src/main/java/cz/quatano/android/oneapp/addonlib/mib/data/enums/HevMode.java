package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Type of vehicle drive modes for Hybrid electric vehicles
 */
public enum HevMode {
    /**
     * noData is declared first, so its ordinal is 0.
     */
    noData,
    ev,
    hybrid,
    sustaining,
    charging,
    socControl,
    hybridSport;

    /**
     * Get hev mode by name
     *
     * @param modeName name
     * @return enum representation of name
     */
    public static HevMode getMode(final String modeName) {
        // noData is the fallback passed to EnumSerializer.
        return EnumSerializer.parseEnum(HevMode.class, noData, modeName);
    }
}
