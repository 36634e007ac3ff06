package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * MQB gear enum. Represents actual shift unit position
 */
public enum Gear {
    /**
     * NoGear is a reported shift position. It is distinct from noData, which is the parse
     * fallback.
     */
    NoGear,
    Gear1,
    Gear2,
    Gear3,
    Gear4,
    Gear5,
    Gear6,
    Gear7,
    Gear8,
    Gear9,
    noData;

    /**
     * Parse gear from android MIB
     *
     * @param value gear name
     * @return enum Gear, or noData if not exists
     */
    public static Gear parseGear(String value) {
        // noData is the fallback passed to EnumSerializer.
        return EnumSerializer.parseEnum(Gear.class, noData, value);
    }
}
