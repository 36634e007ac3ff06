package cz.quatano.android.oneapp.poi.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * POI category item
 *
 */

public class PoiItem implements Parcelable {
    
    @DrawableRes
    int icon;
    @StringRes
    private int  title;
    private Type poiType;
    private String categoryId;
    /**
     * Defaults to true when the no-argument constructor is used.
     */
    private boolean isAvailable = true;
    
    public PoiItem() {
    }
    
    /**
     * Fields are read in exactly the order writeToParcel writes them: categoryId, icon, title,
     * the type ordinal, then the availability flag. Changing either side alone shifts every later field.
     */
    protected PoiItem(Parcel in) {
        categoryId = in.readString();
        icon = in.readInt();
        title = in.readInt();
        int tmpPoiType = in.readInt();
        // -1 is the marker writeToParcel uses for a null type. Any other value is taken as an
        // ordinal, so reordering the Type constants changes which type an already written parcel
        // decodes to.
        poiType = tmpPoiType == -1 ? null : Type.values()[tmpPoiType];
        isAvailable = in.readByte() != 0;
    }
    
    /**
     * Construct {@link PoiItem}
     *
     * @param categoryId
     *         FourSquare category id
     * @param title
     *         category title
     * @param icon
     *         category icon
     * @param poiType
     *         {@link Type}
     * @param isAvailable
     *         whether the category is available
     */
    public PoiItem(String categoryId, @StringRes int title, @DrawableRes int icon, Type poiType, boolean isAvailable) {
        super();
        this.categoryId = categoryId;
        this.icon = icon;
        this.title = title;
        this.poiType = poiType;
        this.isAvailable = isAvailable;
    }
    
    public int getIcon() {
        return icon;
    }
    
    public void setIcon(@DrawableRes int icon) {
        this.icon = icon;
    }
    
    public int getTitle() {
        return title;
    }
    
    public void setTitle(@StringRes int title) {
        this.title = title;
    }
    
    public Type getPoiType() {
        return poiType;
    }
    
    public void setPoiType(Type poiType) {
        this.poiType = poiType;
    }
    
    public String getCategoryId() {
        return categoryId;
    }
    
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    
    public boolean isAvailable() {
        return isAvailable;
    }
    
    public void setAvailable(boolean available) {
        isAvailable = available;
    }
    
    /**
     * Enum for POI types
     */
    public enum Type {
        /**
         * Declaration order sets each constant's ordinal, which writeToParcel stores instead of
         * the name.
         */
        GAS_STATION("gas_stations"), RESTAURANT("restaurants"), ATM("atms"), PARKING("parkings"), HOTEL("hotels"), MONUMENT(
                "monuments"), SKODA_SERVICE("skoda_service"), NATURE("nature");
        
        /**
         * Use this name in analytics log
         */
        public String analyticsName;
        
        Type(String name) {
            this.analyticsName = name;
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeInt(icon);
        dest.writeInt(title);
        // Stores -1 for a null type, because an ordinal is never negative.
        dest.writeInt(poiType == null ? -1 : poiType.ordinal());
        dest.writeByte((byte) (isAvailable ? 1 : 0));
    }
    
    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in);
        }
        
        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
