/*
 * Reacts to settings provider changes by finding the checked temperature unit row and storing that
 * unit in the app settings when it differs from the current one.
 */
package cz.quatano.android.oneapp.addon.settings.common.categories.temperature;

import android.database.Cursor;
import android.os.Handler;

import cz.quatano.android.oneapp.addon.settings.Application;
import cz.quatano.android.oneapp.addon.settings.common.ASettingsContentObserver;
import cz.quatano.android.oneapp.addon.settings.common.categories.temperature.model.TemperatureSettingsCheckModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.App;

/**
 * Class observing for changes of temperature settings
 */
public class TemperatureSettingsObserver extends ASettingsContentObserver {

    public TemperatureSettingsObserver(Handler handler) {
        super(handler);
    }

    @Override
    protected void loadData() {
        // The selection and its argument name the group column and this model's UID, so only
        // temperature rows are read.
        String selection = "groupUID";
        String[] selectionArgs = {TemperatureSettingsCheckModel.UID};

        Cursor cursor = Application.getInstance().getContentResolver()
                .query(SettingsMemoryEntity.CONTENT_URI_GROUP, null, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SettingsMemoryEntity entity = new SettingsMemoryEntity(cursor);

                // The checked row's itemId indexes AppTemperatureUnit.values() directly, as the
                // handler gave rows ordinal ids. The current unit is read from Application, but
                // the new one is written through the App settings.
                if (entity.isChecked) {
                    // get new temperature unit for this addon
                    AppTemperatureUnit newUnit = AppTemperatureUnit.values()[entity.itemId];

                    if (newUnit.ordinal() != Application.getInstance().getTemperatureUnits().ordinal()) {
                        App.getInstance().getAuthorizationManager().getAppSettings().setTemperature(newUnit);
                    }
                }
            } while (cursor.moveToNext());
        }

        // Closes the cursor after the loop; CursorUtils.closeCursor receives it even when the
        // query returned null.
        CursorUtils.closeCursor(cursor);

    }
}
