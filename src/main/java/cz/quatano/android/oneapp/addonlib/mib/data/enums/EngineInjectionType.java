package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Engine injection type
 */
public enum EngineInjectionType {
    /**
     * noData is declared first, so its ordinal is 0.
     */
    noData,
    turbo,
    aspiration;

    /**
     * Parse String to enum
     *
     * @return enum, or noData if not exists
     */
    public static EngineInjectionType parseType(String val) {
        // noData is the fallback passed to EnumSerializer.
        return EnumSerializer.parseEnum(EngineInjectionType.class, noData, val);
    }
}
