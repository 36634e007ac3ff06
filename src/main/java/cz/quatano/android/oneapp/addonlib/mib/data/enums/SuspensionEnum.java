package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Represents vehicle suspension profile.
 */
public enum SuspensionEnum {

    /**
     * Profiles are numbered from 1, so each ordinal is the profile number minus one. For example,
     * profile_1 has ordinal 0.
     */
    profile_1,
    profile_2,
    profile_3,
    profile_4,
    profile_5,
    profile_6,
    profile_7,
    profile_8,
    profile_9,
    profile_10,
    profile_11,
    profile_12,
    profile_13,
    profile_14,
    profile_15,
    profile_16,
    profile_17,
    profile_18,
    profile_19,
    profile_20,

    /**
     * noData is declared after profile_20, so its ordinal is 20.
     */
    noData;

    /**
     * Get value of current suspension
     *
     * @param value suspension profile name
     * @return enum that represents current suspension
     */
    public static SuspensionEnum getSuspension(final String value) {
        // noData is the fallback passed to EnumSerializer.
        return EnumSerializer.parseEnum(SuspensionEnum.class, noData, value);
    }
}
