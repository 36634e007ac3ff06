package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * MQB TRANSMISSION gear enum
 */
public enum GearTransmission {
    /**
     * no_position is a reported transmission value. noData is declared last and is the parse
     * fallback.
     */
    no_position,
    position_P,
    position_R,
    position_N,
    position_D,
    position_S,
    position_M_tap,
    position_M_brief,
    position_E,
    position_B,
    position_MS,
    position_S_plus,
    position_MS_plus,
    noData;

    /**
     * Parse gear from android MIB
     *
     * @param value transmission position name
     * @return enum GearTransmission, or noData if not exists
     */
    public static GearTransmission parseGear(String value) {
        // noData is the fallback passed to EnumSerializer for unmatched names.
        return EnumSerializer.parseEnum(GearTransmission.class, noData, value);
    }

}
