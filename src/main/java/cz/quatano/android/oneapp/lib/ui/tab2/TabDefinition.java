/*
 * Holds one tab's string resource id and optional format arguments, and writes both to a Parcel so
 * a tab list can be saved and restored with a view's state.
 */
package cz.quatano.android.oneapp.lib.ui.tab2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

/**
 * Simple tab definition
 *
 */
public class TabDefinition implements Parcelable {

    @StringRes
    private int mTitle;
    @Nullable
    private String[] mArgs;

    /**
     * Calling this with no extra arguments gives an empty array, not null; only an explicit null
     * argument makes mArgs null.
     */
    public TabDefinition(@StringRes int resId, @Nullable String... args) {
        mTitle = resId;
        mArgs = args;
    }

    @StringRes
    public int getTitle() {
        return mTitle;
    }

    public void setTitle(@StringRes int title) {
        mTitle = title;
    }

    @Nullable
    public String[] getArgs() {
        return mArgs;
    }

    public void setArgs(@Nullable String[] args) {
        mArgs = args;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTitle);
        dest.writeStringArray(mArgs);
    }

    /**
     * Reads the int and then the string array, the same order writeToParcel writes them; changing
     * one order without the other breaks restored tabs.
     */
    protected TabDefinition(Parcel in) {
        mTitle = in.readInt();
        mArgs = in.createStringArray();
    }

    public static final Creator<TabDefinition> CREATOR = new Creator<TabDefinition>() {
        @Override
        public TabDefinition createFromParcel(Parcel source) {
            return new TabDefinition(source);
        }

        @Override
        public TabDefinition[] newArray(int size) {
            return new TabDefinition[size];
        }
    };
}
