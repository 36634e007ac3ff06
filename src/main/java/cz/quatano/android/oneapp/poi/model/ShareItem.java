/*
 * One option in a navigation chooser: display name, the resolved activity, its component and a
 * ShareType. A Parcel stores the name, the ResolveInfo, the ComponentName and then the type
 * ordinal, with -1 for a null type. The Parcel constructor reads them in that order. CREATOR turns
 * an entry of type INFOTAINMENT into an InfotainmentShareItem. That entry writes null for name,
 * info and component, because its values come from overridden getters.
 */
package cz.quatano.android.oneapp.poi.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ShareItem implements Parcelable {


    /**
     * Parcels store the ordinal, so the writing and reading sides depend on this declaration
     * order.
     */
    public enum ShareType {NORMAL, GOOGLE_MAPS_NAVIGATE, GOOGLE_MAPS_GEO, SYGIC, INFOTAINMENT}

    String name;

    ResolveInfo info;

    ComponentName componentName;

    ShareType type;

    public ShareItem(String name, ResolveInfo info, ComponentName componentName, ShareType type) {
        this.name = name;
        this.info = info;
        this.componentName = componentName;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Needs a non-null info; InfotainmentShareItem overrides this method and has none.
     */
    public Drawable getIcon(Context context) {
        return info.loadIcon(context.getPackageManager());
    }

    public ResolveInfo getInfo() {
        return info;
    }

    /**
     * Leaves every field null; InfotainmentShareItem relies on this constructor and supplies its
     * values through overrides.
     */
    public ShareItem() {

    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public ShareType getType() {
        return type;
    }

    public void setType(ShareType type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeParcelable(this.info, flags);
        dest.writeParcelable(this.componentName, flags);
        // getType() is used instead of the field, so a subclass such as InfotainmentShareItem
        // writes its overridden type. CREATOR relies on that type to restore the subclass.
        dest.writeInt(getType() == null ? -1 : getType().ordinal());
    }

    protected ShareItem(Parcel in) {
        this.name = in.readString();
        this.info = in.readParcelable(ResolveInfo.class.getClassLoader());
        this.componentName = in.readParcelable(ComponentName.class.getClassLoader());
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : ShareType.values()[tmpType];
    }

    public static final Creator<ShareItem> CREATOR = new Creator<ShareItem>() {
        @Override
        public ShareItem createFromParcel(Parcel source) {
            ShareItem item = new ShareItem(source);
            // InfotainmentShareItem keeps no fields of its own; its type alone brings it back.
            return item.type == ShareType.INFOTAINMENT ? new InfotainmentShareItem() : item;
        }

        @Override
        public ShareItem[] newArray(int size) {
            return new ShareItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
