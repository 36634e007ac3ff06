/*
 * Applies the unit the user picked back to the app settings. When loadData runs, it queries the
 * provider rows of the units group and takes each checked row. That row's itemId is used as an
 * index into AppUnitEnum.values(), matching the way UnitsSettingsHandler numbered the items.
 */
package cz.quatano.android.oneapp.addon.settings.common.categories.units;

import android.database.Cursor;
import android.os.Handler;

import cz.quatano.android.oneapp.addon.settings.Application;
import cz.quatano.android.oneapp.addon.settings.common.ASettingsContentObserver;
import cz.quatano.android.oneapp.addon.settings.common.categories.units.model.UnitsSettingsCheckModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.App;

public class UnitsSettingsObserver extends ASettingsContentObserver {

    /**
     * Constructor
     *
     * @param handler
     *     Handler
     */
    public UnitsSettingsObserver(Handler handler) {
        super(handler);
    }

    @Override
    protected void loadData() {
        // The selection is the group UID column name and its argument is the units UID; the
        // provider decides how to match these.
        Cursor data = Application.getInstance().getContentResolver().query(SettingsMemoryEntity.CONTENT_URI_GROUP, null, SettingsMemoryEntity.COLUMN_GROUP_UID, new String[]{UnitsSettingsCheckModel.UID}, null);
        if (data != null && data.moveToFirst()) {
            do {
                SettingsMemoryEntity settingsMemoryEntity = new SettingsMemoryEntity(data);
                if (settingsMemoryEntity.isChecked) {
                    // itemId is used as an ordinal. For example, itemId 1 selects the second
                    // AppUnitEnum constant.
                    AppUnitEnum checkedUnit = AppUnitEnum.values()[settingsMemoryEntity.itemId];
                    // Set units only if has been changed
                    if (checkedUnit.ordinal() != Application.getInstance().getUnits().ordinal()) {
                        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(checkedUnit);
                    }
                }
            } while (data.moveToNext());
        }

        // Close cursor
        CursorUtils.closeCursor(data);
    }
}
