package cz.quatano.android.oneapp.addon.settings.common.model.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Item of a check (single choice) settings model
 */
public class CheckItemSettings extends BaseSettingsItem {

    /**
     * Is item checked
     */
    private boolean checked;

    /**
     * Constructor
     *
     * @param id
     *     Id
     * @param value
     *     Value
     * @param checked
     *     Is item checked
     */
    public CheckItemSettings(int id, String value, boolean checked) {
        super(id, value);
        this.checked = checked;
    }

    /**
     * Only CREATOR calls this. The checked flag follows the fields of BaseSettingsItem.
     */
    private CheckItemSettings(Parcel in) {
        super(in);
        checked = in.readByte() != 0;
    }

    /**
     * Is item checked
     *
     * @return true if checked
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Set checked
     *
     * @param checked
     *     Is item checked
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public static final Parcelable.Creator<CheckItemSettings> CREATOR = new Parcelable.Creator<CheckItemSettings>() {
        @Override
        public CheckItemSettings createFromParcel(Parcel in) {
            return new CheckItemSettings(in);
        }

        @Override
        public CheckItemSettings[] newArray(int size) {
            return new CheckItemSettings[size];
        }
    };
}
