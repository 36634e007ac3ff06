package cz.quatano.android.oneapp.addon.settings.common.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.items.BaseSettingsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting model
 *
 * @param <T>
 *     Item type
 */
public abstract class ASettingsModel<T extends BaseSettingsItem> implements Parcelable {

    /**
     * Uid for model
     */
    private String uid;

    /**
     * Settings type
     */
    private ESettingsModelType type;

    /**
     * List of items for model
     */
    private List<T> items = new ArrayList<>();

    /**
     * Title of item (title which if displayed in quick settings)
     */
    private String title;

    /**
     * Detail title of item (title which if displayed in quick settings on details fragment)
     */
    private String detailTitle;

    /**
     * Constructor for {@link Parcelable}
     *
     * @param source
     *     Source
     */
    @SuppressWarnings("unchecked")
    protected ASettingsModel(Parcel source) {
        // The read order must match writeToParcel exactly: uid, type, items, title, detailTitle.
        uid = source.readString();
        int tmpType = source.readInt();
        // -1 stands for a null type, and any other value is an ordinal. Reordering
        // ESettingsModelType changes how already written parcels are read.
        type = tmpType == -1 ? null : ESettingsModelType.values()[tmpType];
        items = new ArrayList<>();
        // Items are read with BaseSettingsItem's class loader, so every item must be writable by
        // Parcel.writeList.
        source.readList(items, BaseSettingsItem.class.getClassLoader());
        title = source.readString();
        detailTitle = source.readString();
    }

    /**
     * Constructor
     *
     * @param uid
     *     Uid
     * @param type
     *     Settings model type
     */
    public ASettingsModel(String uid, ESettingsModelType type) {
        this.uid = uid;
        this.type = type;
    }

    /**
     * Add item to list
     *
     * @param item
     *     Item to add
     */
    public void addItem(T item) {
        this.items.add(item);
    }

    /**
     * Models data for validation
     *
     * @return true if model is valid in other case false
     */
    public boolean isValid() {
        // A model without items counts as invalid.
        return this.items != null && !items.isEmpty();
    }

    /**
     * Get type
     *
     * @return type
     */
    public ESettingsModelType getType() {
        return type;
    }

    /**
     * Get all settings items
     *
     * @return list of items
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Get uid of item
     *
     * @return uid
     */
    public String getUid() {
        return this.uid;
    }

    /**
     * Get detail title
     *
     * @return Detail title
     */
    public String getDetailTitle() {
        return detailTitle;
    }

    /**
     * Set detail title
     *
     * @param detailTitle
     *     Detail title
     */
    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    /**
     * Get title
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set title
     *
     * @param title
     *     title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Convert data of model to list of {@link ContentValues}
     *
     * @return ContentValues data
     */
    public List<ContentValues> toContentValues() {
        // Without items this returns an empty list, never null.
        List<ContentValues> contentValuesList = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (T item : items) {
                ContentValues contentValues = new ContentValues();
                // Each item becomes one row that repeats the model-level uid, title, type and
                // detail title.
                contentValues.put(SettingsMemoryEntity.COLUMN_GROUP_UID, uid);
                contentValues.put(SettingsMemoryEntity.COLUMN_ITEM_ID, item.getId());
                contentValues.put(SettingsMemoryEntity.COLUMN_ITEM_TITLE, title);
                contentValues.put(SettingsMemoryEntity.COLUMN_ITEM_VALUE, item.getValue());
                // type must not be null here, or name() throws NullPointerException.
                contentValues.put(SettingsMemoryEntity.COLUMN_ITEM_TYPE, type.name());
                contentValues.put(SettingsMemoryEntity.COLUMN_TITLE_DETAIL, detailTitle);
                // Subclass columns are added after the common ones and can overwrite them.
                fillContentValues(contentValues, item);
                contentValuesList.add(contentValues);
            }
        }
        return contentValuesList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        // Writes -1 for a null type, which the parcel constructor reads back as null.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeList(items);
        dest.writeString(title);
        dest.writeString(detailTitle);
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
    @NonNull
    protected ContentValues fillContentValues(@NonNull ContentValues contentValues, T value) {
        // The default adds nothing. Overrides put their extra columns and return the same
        // instance.
        return contentValues;
    }
}
