/*
 * Turns rows of a settings cursor into UI models. Each row becomes a SettingsMemoryEntity, and
 * rows are grouped by group id. Each group whose first entry is CHECK_ITEM becomes one
 * CheckSettingsModel with one item per row, and groups of any other type are dropped. The output
 * follows HashMap iteration order, not cursor order.
 */
package cz.quatano.android.oneapp.addon.settings.common.model.utils;

import android.database.Cursor;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addon.settings.common.model.ASettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.items.CheckItemSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utils for transform data from db to ui model
 */
public class SettingsModelUtils {

    /**
     * Returns an empty list for a null cursor or one with no rows. Otherwise it moves the cursor
     * itself and leaves it past the last row.
     */
    public static List<ASettingsModel> createModelsFromCursor(Cursor cursor, boolean enabled) {
        Map<String, List<SettingsMemoryEntity>> dbEntries = new HashMap<>();

        if (cursor == null || !cursor.moveToFirst()) {
            return new ArrayList<>();
        }

        // This is a do/while because moveToFirst has already placed the cursor on the first row.
        // Rows that share a groupId go into one list in cursor order.
        do {
            SettingsMemoryEntity item = new SettingsMemoryEntity(cursor);
            List<SettingsMemoryEntity> list = dbEntries.get(item.groupId);
            if (list == null) {
                list = new ArrayList<>();
                dbEntries.put(item.groupId, list);
            }
            list.add(item);
        } while (cursor.moveToNext());

        return createModels(dbEntries);
    }

    private static List<ASettingsModel> createModels(Map<String, List<SettingsMemoryEntity>> modelsFromDatabase) {
        List<ASettingsModel> outModels = new ArrayList<>();

        for (Map.Entry<String, List<SettingsMemoryEntity>> entry : modelsFromDatabase.entrySet()) {
            String groupId = entry.getKey();
            List<SettingsMemoryEntity> dbModel = entry.getValue();

            if (dbModel == null || dbModel.isEmpty()) {
                continue;
            }

            // the type of the first entry decides the model of the whole group
            SettingsMemoryEntity typeObject = dbModel.get(0);
            // Only CHECK_ITEM groups yield a model. For example, a group whose first row has
            // another type is skipped, even if later rows are CHECK_ITEM.
            switch (typeObject.type) {
                case CHECK_ITEM:
                    CheckSettingsModel radioGroupModel = createRadioGroupModel(groupId, dbModel);
                    outModels.add(radioGroupModel);
                    break;

                default:
                    break;
            }
        }

        return outModels;
    }

    /**
     * Adds one CheckItemSettings per entity, in list order, then takes the title and detail title
     * from the first entity alone. For example, rows titled X then Y give the model the title X.
     */
    private static CheckSettingsModel createRadioGroupModel(@NonNull String groupId, @NonNull List<SettingsMemoryEntity> dbModel) {
        CheckSettingsModel out = new CheckSettingsModel(groupId);

        if (dbModel == null || dbModel.isEmpty()) {
            return out;
        }

        for (SettingsMemoryEntity entity : dbModel) {
            out.addItem(new CheckItemSettings(entity.itemId, entity.value, entity.isChecked));
        }

        SettingsMemoryEntity entity = dbModel.get(0);
        out.setTitle(entity.title);
        out.setDetailTitle(entity.titleDetail);
        return out;
    }
}
