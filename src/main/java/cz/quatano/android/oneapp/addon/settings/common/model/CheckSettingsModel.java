package cz.quatano.android.oneapp.addon.settings.common.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.items.CheckItemSettings;

import java.util.List;

/**
 * Check menu
 */
public class CheckSettingsModel extends ASettingsModel<CheckItemSettings> {

    /**
     * Constructor
     *
     * @param uid
     *     Uid
     */
    public CheckSettingsModel(String uid) {
        // The CHECK_ITEM type is what makes SettingsMemoryEntity read the checked column back from
        // a cursor.
        super(uid, ESettingsModelType.CHECK_ITEM);
    }

    /**
     * Private constructor for {@link Parcelable}
     *
     * @param source
     *     Source
     */
    private CheckSettingsModel(Parcel source) {
        super(source);
    }

    /**
     * Fill {@link ContentValues} of for specific item
     *
     * @param contentValues
     *     Specific item content values
     * @param value
     *     Even contain specific data for this item
     *
     * @return Content values
     */
    @Override
    protected ContentValues fillContentValues(ContentValues contentValues, CheckItemSettings value) {
        // Stores the checked flag in each row so the selected option can be found through the
        // provider.
        contentValues.put(SettingsMemoryEntity.COLUMN_IS_CHECKED, value.isChecked());
        return super.fillContentValues(contentValues, value);
    }

    /**
     * Get checked item from model
     *
     * @return check item
     */
    public CheckItemSettings getCheckedItem() {
        CheckItemSettings result = null;
        List<CheckItemSettings> items = getItems();
        if (items != null && !items.isEmpty()) {
            // The first checked item wins if several are checked.
            for (CheckItemSettings checkItemSettings : getItems()) {
                if (checkItemSettings.isChecked()) {
                    result = checkItemSettings;
                    break;
                }
            }

            // If none value is checked returns first item
            if (result == null) {
                // With nothing checked the first item is returned. The result is null only when
                // the list is empty.
                result = items.get(0);
            }
        }

        return result;
    }

    /**
     * Always creates a plain CheckSettingsModel, so the parcel does not keep the concrete
     * subclass.
     */
    public static final Parcelable.Creator<CheckSettingsModel> CREATOR = new Parcelable.Creator<CheckSettingsModel>() {
        @Override
        public CheckSettingsModel createFromParcel(Parcel source) {
            return new CheckSettingsModel(source);
        }

        @Override
        public CheckSettingsModel[] newArray(int size) {
            return new CheckSettingsModel[size];
        }
    };
}
