package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Represent door open/close state.
 */
public enum DoorStateEnum {
    closed, open, noData;

    /**
     * Parse value of door
     *
     * @param value to parse
     * @return enum DoorStateEnum
     */
    public static DoorStateEnum getDoorState(String value) {
        // noData is the fallback passed to EnumSerializer.
        return EnumSerializer.parseEnum(DoorStateEnum.class, noData, value);
    }
}
