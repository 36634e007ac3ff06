package cz.quatano.android.oneapp.addon.settings.common.model.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a settings model: an id (unique within its group) and the value shown to the user
 */
public abstract class BaseSettingsItem implements Parcelable {

    /**
     * Id of item
     */
    private int id;

    /**
     * Shown value of item
     */
    private String value;

    /**
     * Constructor
     *
     * @param id
     *     Id
     * @param value
     *     Value
     */
    public BaseSettingsItem(int id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Constructor for {@link Parcelable}, reads in the order of {@link #writeToParcel(Parcel, int)}
     *
     * @param in
     *     Source
     */
    protected BaseSettingsItem(Parcel in) {
        id = in.readInt();
        value = in.readString();
    }

    /**
     * Get id
     *
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * Get value
     *
     * @return value
     */
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(value);
    }
}
