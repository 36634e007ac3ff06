/*
 * Checkable settings group whose UID, the full class name, ties the drive type rows together for
 * handler inserts and observer queries.
 */
package cz.quatano.android.oneapp.addon.settings.common.categories.drive.model;

import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;

public class DriveTypeSettingsCheckModel extends CheckSettingsModel {

    public static final String UID = "cz.quatano.android.oneapp.addon.settings.common.categories.drive.model.DriveTypeSettingsCheckModel";

    public DriveTypeSettingsCheckModel() {
        super(UID);
    }
}
