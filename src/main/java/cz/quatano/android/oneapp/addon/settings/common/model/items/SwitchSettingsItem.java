/*
 * A settings item that holds only an id and a title. Both, and their parceling, live in
 * BaseSettingsItem, and the Parcel constructor is reached only through CREATOR.
 */
package cz.quatano.android.oneapp.addon.settings.common.model.items;

import android.os.Parcel;
import android.os.Parcelable;

public class SwitchSettingsItem extends BaseSettingsItem {

    public SwitchSettingsItem(int id, String title) {
        super(id, title);
    }

    private SwitchSettingsItem(Parcel in) {
        super(in);
    }

    /**
     * Lets Android rebuild items from a Parcel, with the base class doing all the reading, and
     * size typed arrays.
     */
    public static final Parcelable.Creator<SwitchSettingsItem> CREATOR = new Parcelable.Creator<SwitchSettingsItem>() {
        @Override
        public SwitchSettingsItem createFromParcel(Parcel in) {
            return new SwitchSettingsItem(in);
        }

        @Override
        public SwitchSettingsItem[] newArray(int size) {
            return new SwitchSettingsItem[size];
        }
    };
}
