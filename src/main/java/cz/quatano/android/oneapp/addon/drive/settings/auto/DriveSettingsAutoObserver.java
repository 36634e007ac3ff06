/*
 * Copies the user's choice from the settings provider back into app preferences whenever the
 * observed settings change. Each change queries the rows of this app's group. For every checked
 * row it writes the item id to the preference that DriveAutoSettingsHandler reads when building
 * its check items, and marks an achievement as earned.
 */
package cz.quatano.android.oneapp.addon.drive.settings.auto;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.game.GameAchievement;

public class DriveSettingsAutoObserver extends ContentObserver {

    public DriveSettingsAutoObserver(Handler handler) {
        super(handler);
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        loadData();
    }

    private void loadData() {
        final Application app = Application.getInstance();

        final Cursor cursor = app.getContentResolver()
                .query(SettingsMemoryEntity.CONTENT_URI_GROUP, null, "groupUID",
                        new String[]{Application.class.getName()}, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Walks every row; if more than one is checked, the last one's id stays stored and the
            // achievement is marked once per checked row.
            do {
                final SettingsMemoryEntity data = new SettingsMemoryEntity(cursor);
                if (data.isChecked) {
                    // commit() writes the preference synchronously on the observer's thread.
                    app.getAppSharedPreferences().edit().putInt(Application.SP_KEY_CHECKED_SETTINGS_ITEM, data.itemId).commit();
                    GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_08);
                }
            } while (cursor.moveToNext());
        }

        CursorUtils.closeCursor(cursor);
    }
}
