package cz.quatano.android.oneapp.addonlib.tools.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

/**
 * This class is simple definition of shared UI element between ONE APP and addon,
 * that contains text, formatting arguments and icon.
 *
 * <p>
 * The icon and text is resource Id and it will be loaded on ONE APP side and displayed with addon data
 * <p/>
 */
public class SharedUiDefinition implements Parcelable {

    @DrawableRes
    //icon resource of UI item
    int iconResource;
    @StringRes
    //text resource of UI item
    int textResource;
    /**
     * An empty varargs call stores an empty array, while an explicit null stores null.
     */
    @Nullable
    //formatting arguments, null if text formatting is not required
    String[] mArgs;

    private SharedUiDefinition() {
    }

    public SharedUiDefinition(@DrawableRes int iconResource, @StringRes int textResource, @Nullable String... args) {
        this.iconResource = iconResource;
        this.textResource = textResource;
        // The array is stored as passed, so later changes by the caller show through.
        this.mArgs = args;
    }

    /**
     * The read order must match writeToParcel exactly: text, icon, then args. Swapping the order
     * would exchange icon and text.
     */
    protected SharedUiDefinition(Parcel in) {
        textResource = in.readInt();
        iconResource = in.readInt();
        // Gives null when a null array was written.
        mArgs = in.createStringArray();
    }

    @DrawableRes
    public int getIconResource() {
        return iconResource;
    }

    @StringRes
    public int getTextResource() {
        return textResource;
    }

    @Nullable
    public String[] getArgs() {
        return mArgs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be mirrored in the Parcel constructor.
        dest.writeInt(textResource);
        dest.writeInt(iconResource);
        dest.writeStringArray(mArgs);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<SharedUiDefinition> CREATOR = new Creator<SharedUiDefinition>() {
        @Override
        public SharedUiDefinition createFromParcel(Parcel in) {
            return new SharedUiDefinition(in);
        }

        @Override
        public SharedUiDefinition[] newArray(int size) {
            return new SharedUiDefinition[size];
        }
    };
}
