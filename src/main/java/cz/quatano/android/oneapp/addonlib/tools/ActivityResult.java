/*
 * Bundles the request code, result code and returned Intent of an activity result into a
 * Parcelable, so the three values can be put into saved state under SIS_ACTIVITY_RESULT and
 * rebuilt later through CREATOR.
 */
package cz.quatano.android.oneapp.addonlib.tools;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class wrapping data returned from {@link android.app.Activity#onActivityResult(int, int, Intent)}.
 *
 * Should be used to save state of activities until they are visible again
 */
public class ActivityResult implements Parcelable {

    public static final String SIS_ACTIVITY_RESULT = "activityResult";

    public int mRequestCode;
    public int mResultCode;
    public Intent mData;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.mRequestCode = requestCode;
        this.mResultCode = resultCode;
        this.mData = data;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, two ints and then the Intent;
     * changing one order without the other scrambles the restored values.
     */
    protected ActivityResult(Parcel in) {
        mRequestCode = in.readInt();
        mResultCode = in.readInt();
        // Uses the Intent class loader to rebuild the extra; a null Intent written by
        // writeParcelable reads back as null.
        mData = in.readParcelable(Intent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestCode);
        dest.writeInt(mResultCode);
        dest.writeParcelable(mData, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
        @Override
        public ActivityResult createFromParcel(Parcel in) {
            return new ActivityResult(in);
        }

        @Override
        public ActivityResult[] newArray(int size) {
            return new ActivityResult[size];
        }
    };

}
