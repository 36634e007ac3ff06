/*
 * Checks whether runtime permissions, above all external storage write, are granted, and holds the
 * request code MonitorScreen uses when it asks for that permission.
 */
package cz.quatano.archiveaddon;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();
    /**
     * MonitorScreen.onRequestPermissionsResult matches this code to recognise the answer to its
     * storage request.
     */
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST = 10;


    /**
     * Used to determine if the passed array of permissions are currently granted.
     *
     * @return boolean representing if all permissions are granted or not.
     */
    public static boolean checkPermissions(Context context, @Nullable String[] permissions) {
        boolean granted = false;
        // A null or empty array gives false and logs a warning. Otherwise the result is true only
        // if every entry is granted, and the loop checks all entries without stopping at the first
        // denial.
        if (permissions != null && permissions.length > 0) {
            granted = true;
            for (String permission : permissions) {
                if (!verifyPermission(ActivityCompat.checkSelfPermission(context, permission))) {
                    granted = false;
                }
            }
        } else {
            Log.w(TAG, "You must supply some permissions to verify");
        }
        return granted;
    }

    public static boolean checkStoragePermission(Context context) {
        return checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private static boolean verifyPermission(int permissionState) {
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }


}
