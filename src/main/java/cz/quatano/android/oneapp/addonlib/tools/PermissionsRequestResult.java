/*
 * Carries the request code, requested permission names and grant results of a runtime permission
 * request as a Parcelable, so they can be kept in saved state and rebuilt through CREATOR.
 */
package cz.quatano.android.oneapp.addonlib.tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class PermissionsRequestResult implements Parcelable {

    public static final String SIS_PERMISSIONS_REQUEST_RESULT = "activityResult";

    public int mRequestCode;
    public String[] mPermissions;
    public int[] mGrantResults;

    /**
     * Keeps the caller's arrays by reference, so later changes the caller makes to them show up in
     * this object.
     */
    public PermissionsRequestResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        this.mRequestCode = requestCode;
        this.mPermissions = permissions;
        this.mGrantResults = grantResults;
    }

    /**
     * Reads the int, then the string array, then the int array, matching the order in
     * writeToParcel; the create calls allocate fresh arrays from the parcel data.
     */
    protected PermissionsRequestResult(Parcel in) {
        mRequestCode = in.readInt();
        mPermissions = in.createStringArray();
        mGrantResults = in.createIntArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestCode);
        dest.writeStringArray(mPermissions);
        dest.writeIntArray(mGrantResults);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PermissionsRequestResult> CREATOR = new Creator<PermissionsRequestResult>() {
        @Override
        public PermissionsRequestResult createFromParcel(Parcel in) {
            return new PermissionsRequestResult(in);
        }

        @Override
        public PermissionsRequestResult[] newArray(int size) {
            return new PermissionsRequestResult[size];
        }
    };
}
