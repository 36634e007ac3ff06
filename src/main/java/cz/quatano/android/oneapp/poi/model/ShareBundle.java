/*
 * Holds the chooser title and its ordered list of ShareItem options, as built by ShareHelper. A
 * Parcel stores the title first and then the typed list. Each option is rebuilt through
 * ShareItem.CREATOR, so infotainment entries come back as InfotainmentShareItem. getOptions hands
 * out the stored list itself, so changes made by callers affect the bundle.
 */
package cz.quatano.android.oneapp.poi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Structure to handle information about the share
 */
public class ShareBundle implements Parcelable {


    String mText;
    ArrayList<ShareItem> mOptions;

    public ShareBundle(String text, ArrayList<ShareItem> options) {
        this.mText = text;
        this.mOptions = options;
    }

    public String getText() {
        return mText;
    }

    public ArrayList<ShareItem> getOptions() {
        return mOptions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mText);
        dest.writeTypedList(this.mOptions);
    }

    protected ShareBundle(Parcel in) {
        this.mText = in.readString();
        // The read must follow the write order: the text first, then the list.
        this.mOptions = in.createTypedArrayList(ShareItem.CREATOR);
    }

    public static final Parcelable.Creator<ShareBundle> CREATOR = new Parcelable.Creator<ShareBundle>() {
        @Override
        public ShareBundle createFromParcel(Parcel source) {
            return new ShareBundle(source);
        }

        @Override
        public ShareBundle[] newArray(int size) {
            return new ShareBundle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
