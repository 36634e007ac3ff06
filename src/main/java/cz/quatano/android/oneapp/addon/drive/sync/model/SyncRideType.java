/*
 * Two ride kinds, each paired with a DefaultDriveType; getRideType maps a drive type back to a
 * ride kind and falls back to Personal.
 */
package cz.quatano.android.oneapp.addon.drive.sync.model;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;

public enum SyncRideType {

    Personal(DefaultDriveType.Personal),

    Business(DefaultDriveType.Business);

    public final DefaultDriveType mDefaultDriveType;

    SyncRideType(DefaultDriveType defaultDriveType) {
        this.mDefaultDriveType = defaultDriveType;
    }

    /**
     * Scans the values for a matching drive type. A null argument, or one that no constant pairs
     * with, returns Personal.
     */
    public static SyncRideType getRideType(DefaultDriveType defaultDriveType) {
        if (defaultDriveType != null) {
            for (SyncRideType rideType : SyncRideType.values()) {
                if (rideType.mDefaultDriveType == defaultDriveType) {
                    return rideType;
                }
            }
        }
        return SyncRideType.Personal;
    }
}
