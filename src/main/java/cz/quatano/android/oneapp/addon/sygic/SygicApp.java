/*
 * Addon application object for the Sygic integration. Through the package manager it answers
 * whether the Sygic package is installed, and whether that package requests the MirrorLink access
 * permission. Each constructed instance stores itself in a static field, so getInstance returns
 * null until SygicManifest creates one. The foreground and application mode callbacks do nothing.
 */
package cz.quatano.android.oneapp.addon.sygic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

public class SygicApp extends AddonApplication {

    public static final String SYGIC_PACKAGE = "com.sygic.incar";
    public static final String ML_PERMISSION = "com.mirrorlink.android.service.ACCESS_PERMISSION";

    private static SygicApp sInstance;

    public SygicApp(Context context, AddonApplicationHelper addonApplicationHelper, AddonManifest addonManifest) {
        super(context, addonApplicationHelper, addonManifest);
        sInstance = this;
    }

    public static SygicApp getInstance() {
        return sInstance;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * mapped to false.
     */
    public boolean isSygic() {
        try {
            return getPackageManager().getPackageInfo(SYGIC_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * GET_PERMISSIONS is needed for requestedPermissions to be filled. A null array means the
     * package requests no permissions, so the result is false.
     */
    public boolean isMlSygic() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(SYGIC_PACKAGE, PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (String permission : requestedPermissions) {
                        if (ML_PERMISSION.equals(permission)) {
                            return true;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }


    @Override
    protected void onForegroundChanged(boolean isForeground) {

    }

    @Override
    protected void onApplicationModeChanged(ApplicationMode applicationMode) {

    }
}
