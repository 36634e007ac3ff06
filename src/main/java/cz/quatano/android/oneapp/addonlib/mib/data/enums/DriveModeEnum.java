package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Drive mode reported by vehicle which define actual driving profile.
 */
public enum DriveModeEnum {
    /**
     * Constant names are parsed from vehicle strings, so renaming a constant breaks the mapping.
     */
    comfort,
    auto_normal,
    dynamic,
    offroad_allroad,
    offroad_level2,
    offroad_level3,
    offroad_level4,
    efficiency,
    sport_race,
    individual,
    range,
    lift,
    noData;

    /**
     * Get the DriveMode base on name.
     *
     * @param driveModeName name of drive mode
     * @return drive mode
     */
    public static DriveModeEnum getDriveMode(final String driveModeName) {
        // noData is the fallback passed to EnumSerializer.
        return EnumSerializer.parseEnum(DriveModeEnum.class, noData, driveModeName);
    }
}
