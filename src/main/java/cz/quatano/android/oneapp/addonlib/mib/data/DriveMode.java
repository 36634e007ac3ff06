/*
 * Holds the active driving profile, converted once from its string form, and compares readings by
 * that profile.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DriveModeEnum;

import java.util.Objects;

/**
 * Get Profile of actuall engine driving mode.
 */
public class DriveMode extends DataObject {

    private final DriveModeEnum mActiveProfile;

    public DriveMode(String activeProfile) {
        // The raw string is not kept; only the DriveModeEnum that getDriveMode returns is stored
        // and compared.
        mActiveProfile = DriveModeEnum.getDriveMode(activeProfile);
    }

    /**
     * Get active profile.
     * @return active profile
     */
    public DriveModeEnum getActiveProfile() {
        return mActiveProfile;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        DriveMode doorStateObject = (DriveMode)dataObject;

        // Objects.equals treats two null profiles as equal and avoids a null dereference.
        return Objects.equals(doorStateObject.getActiveProfile(), getActiveProfile());
    }
}
