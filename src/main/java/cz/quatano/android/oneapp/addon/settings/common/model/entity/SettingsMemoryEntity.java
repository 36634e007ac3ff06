/*
 * Holds one stored row of a settings group: group UID, item id, titles, value, model type and
 * checked flag. An instance can be built from a Parcel, from ContentValues or from a Cursor. All
 * three use the column-name constants that ASettingsModel.toContentValues and CheckSettingsModel
 * write. writeToParcel and the Parcel constructor must keep the same field order.
 */
package cz.quatano.android.oneapp.addon.settings.common.model.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addon.settings.auto.observer.SettingsContentProvider;
import cz.quatano.android.oneapp.addon.settings.common.model.ESettingsModelType;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

public class SettingsMemoryEntity implements Parcelable {

    /**
     * These keys must match those written by ASettingsModel.toContentValues and
     * CheckSettingsModel.fillContentValues, or rows will not round-trip.
     */
    public static final String COLUMN_GROUP_UID = "groupUID";
    public static final String COLUMN_ITEM_ID = "itemId";
    public static final String COLUMN_ITEM_TITLE = "title";
    public static final String COLUMN_TITLE_DETAIL = "titleDetail";
    public static final String COLUMN_ITEM_VALUE = "value";
    public static final String COLUMN_ITEM_TYPE = "type";
    public static final String COLUMN_IS_CHECKED = "checked";

    /**
     * Both URIs are aliases of the provider's URIs: CONTENT_URI for all rows, CONTENT_URI_GROUP
     * for rows of one group.
     */
    public static final Uri CONTENT_URI = SettingsContentProvider.URI_ALL;
    public static final Uri CONTENT_URI_GROUP = SettingsContentProvider.URI_GROUP;

    public String groupId;
    /**
     * This is the item's position within its group. For units it is the AppUnitEnum ordinal.
     */
    public int itemId;
    public String title;
    public String value;
    public String titleDetail;
    /**
     * Null when no type was stored.
     */
    public ESettingsModelType type;
    /**
     * Set from a cursor only for CHECK_ITEM rows; for other rows it stays false.
     */
    public boolean isChecked;

    /**
     * Constructor for {@link Parcelable}
     *
     * @param source
     *     Source
     */
    protected SettingsMemoryEntity(Parcel source) {
        // The read order must mirror writeToParcel: type comes before isChecked, and value and
        // titleDetail come last.
        groupId = source.readString();
        itemId = source.readInt();
        title = source.readString();
        int tmpType = source.readInt();
        // -1 stands for a null type; any other value is a ESettingsModelType ordinal.
        type = tmpType == -1 ? null : ESettingsModelType.values()[tmpType];
        isChecked = source.readByte() != 0;
        value = source.readString();
        titleDetail = source.readString();
    }

    /**
     * Constructor
     *
     * @param contentValues
     *     Values
     */
    public SettingsMemoryEntity(ContentValues contentValues) {
        // Keys that are absent leave the field defaults in place: null, 0 or false.
        fillFromContentValues(contentValues);
    }

    /**
     * Constructor
     *
     * @param cursor
     *     Cursor
     */
    public SettingsMemoryEntity(Cursor cursor) {
        // A null cursor leaves every field at its default.
        if (cursor != null) {
            groupId = CursorUtils.getString(cursor, COLUMN_GROUP_UID, null);
            itemId = CursorUtils.getInteger(cursor, COLUMN_ITEM_ID, 0);
            title = CursorUtils.getString(cursor, COLUMN_ITEM_TITLE, null);
            value = CursorUtils.getString(cursor, COLUMN_ITEM_VALUE, null);
            titleDetail = CursorUtils.getString(cursor, COLUMN_TITLE_DETAIL, null);
            String typeString = CursorUtils.getString(cursor, COLUMN_ITEM_TYPE, null);
            if (typeString != null) {
                // valueOf throws IllegalArgumentException if the stored name is not an
                // ESettingsModelType constant.
                type = ESettingsModelType.valueOf(typeString);
            }
            // For SWITCH rows, or when no type is stored, the checked column is ignored.
            if (ESettingsModelType.CHECK_ITEM == type) {
                isChecked = CursorUtils.getBoolean(cursor, COLUMN_IS_CHECKED, false);
            }
        }
    }

    /**
     * Overwrites only the fields whose keys are present, so it can apply a partial update to an
     * existing entity. It returns the same ContentValues it received.
     */
    public ContentValues fillFromContentValues(ContentValues contentValues) {
        if (contentValues.containsKey(COLUMN_GROUP_UID)) {
            groupId = contentValues.getAsString(COLUMN_GROUP_UID);
        }
        if (contentValues.containsKey(COLUMN_ITEM_ID)) {
            itemId = contentValues.getAsInteger(COLUMN_ITEM_ID);
        }
        if (contentValues.containsKey(COLUMN_ITEM_TITLE)) {
            title = contentValues.getAsString(COLUMN_ITEM_TITLE);
        }
        if (contentValues.containsKey(COLUMN_ITEM_TYPE)) {
            String typeString = contentValues.getAsString(COLUMN_ITEM_TYPE);
            // A null or empty type string keeps the previous type.
            if (!TextUtils.isEmpty(typeString)) {
                type = ESettingsModelType.valueOf(typeString);
            }
        }
        if (contentValues.containsKey(COLUMN_IS_CHECKED)) {
            isChecked = contentValues.getAsBoolean(COLUMN_IS_CHECKED);
        }
        if (contentValues.containsKey(COLUMN_ITEM_VALUE)) {
            value = contentValues.getAsString(COLUMN_ITEM_VALUE);
        }
        if (contentValues.containsKey(COLUMN_TITLE_DETAIL)) {
            titleDetail = contentValues.getAsString(COLUMN_TITLE_DETAIL);
        }

        return contentValues;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with multiplier 31, and null contributes 0.
        int result = groupId != null ? groupId.hashCode() : 0;
        result = 31 * result + itemId;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (titleDetail != null ? titleDetail.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        // isChecked is left out, as in equals: the provider's insert finds a stored item by
        // equals and updates its checked flag instead of adding a duplicate.
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance is never equal to a base instance.
        if (o == null || getClass() != o.getClass()) return false;

        SettingsMemoryEntity that = (SettingsMemoryEntity) o;

        if (itemId != that.itemId) return false;
        if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (titleDetail != null ? !titleDetail.equals(that.titleDetail) : that.titleDetail != null) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return type == that.type;

    }

    @Override
    public String toString() {
        return "SettingsMemoryEntity{" +
                "groupId='" + groupId + '\'' +
                ", itemId=" + itemId +
                ", title='" + title + '\'' +
                ", titleDetail='" + titleDetail + '\'' +
                ", value='" + value + '\'' +
                ", type=" + type +
                ", isChecked=" + isChecked +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeInt(itemId);
        dest.writeString(title);
        // A null type is written as -1, which the Parcel constructor maps back to null.
        dest.writeInt(type == null ? -1 : type.ordinal());
        // Parcel has no boolean write here, so the flag is stored as byte 1 or 0.
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
        dest.writeString(value);
        dest.writeString(titleDetail);
    }

    /**
     * Parcelable requires this static CREATOR; it calls the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SettingsMemoryEntity> CREATOR = new Parcelable.Creator<SettingsMemoryEntity>() {
        @Override
        public SettingsMemoryEntity createFromParcel(Parcel source) {
            return new SettingsMemoryEntity(source);
        }

        @Override
        public SettingsMemoryEntity[] newArray(int size) {
            return new SettingsMemoryEntity[size];
        }
    };
}
