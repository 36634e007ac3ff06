package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Engine Type
 */
public enum EngineType {
    /**
     * not_installed, unknown and not_supported are reported values. They are distinct from noData.
     */
    not_installed,
    petrol,
    gas,
    electric,
    unknown,
    not_supported,
    petrol_diesel,
    petrol_gasoline,
    gas_CNG,
    gas_LPG,
    noData;

    /**
     * Parse String to enum
     *
     * @return enum, or noData if not exists
     */
    public static EngineType parseType(String val) {
        // noData is the parse fallback.
        return EnumSerializer.parseEnum(EngineType.class, noData, val);
    }
}
