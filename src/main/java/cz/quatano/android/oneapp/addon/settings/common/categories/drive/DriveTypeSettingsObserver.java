/*
 * Reacts to settings provider changes by reading the drive type group rows and copying the checked
 * row's choice into the app settings.
 */
package cz.quatano.android.oneapp.addon.settings.common.categories.drive;

import android.database.Cursor;
import android.os.Handler;

import cz.quatano.android.oneapp.addon.settings.Application;
import cz.quatano.android.oneapp.addon.settings.common.ASettingsContentObserver;
import cz.quatano.android.oneapp.addon.settings.common.categories.drive.model.DriveTypeSettingsCheckModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.App;

/**
 * Class observing for changes of types
 */
public class DriveTypeSettingsObserver extends ASettingsContentObserver {

    public DriveTypeSettingsObserver(Handler handler) {
        super(handler);
    }

    @Override
    protected void loadData() {
        // The group column name and this model's UID pick out only the drive type rows from
        // CONTENT_URI_GROUP.
        String selection = "groupUID";
        String[] selectionArgs = {DriveTypeSettingsCheckModel.UID};

        Cursor cursor = Application.getInstance().getContentResolver()
                .query(SettingsMemoryEntity.CONTENT_URI_GROUP, null, selection, selectionArgs, null);
        try {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SettingsMemoryEntity entity = new SettingsMemoryEntity(cursor);

                // Only the checked row matters. Its itemId indexes DefaultDriveType.values()
                // directly, because the handler gave rows their ordinals as ids, so an id outside
                // 0 to values().length - 1 throws.
                if (entity.isChecked) {
                    // get current drive type for app
                    DefaultDriveType currentAppDriveType = App.getInstance().getAuthorizationManager().getAppSettings()
                            .getDefaultDriveType();

                    // get new drive type for this addon
                    DefaultDriveType newAutoType = DefaultDriveType.values()[entity.itemId];

                    // Writes only on a real change, so the same drive type is not set again; with
                    // current ordinal 0 and checked id 2, values()[2] is stored.
                    if (newAutoType.ordinal() != currentAppDriveType.ordinal()) {
                        App.getInstance().getAuthorizationManager().getAppSettings().setDefaultDriveType(newAutoType);
                    }
                }
            } while (cursor.moveToNext());
        }
        } finally {
        // The cursor is closed here in every case.
        CursorUtils.closeCursor(cursor);
        }
    }
}
