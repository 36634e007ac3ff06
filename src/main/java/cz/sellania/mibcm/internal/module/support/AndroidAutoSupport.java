/*
 * Static helpers around one fixed support package: one checks whether the package is installed,
 * and the other opens its store listing. The listing opens in the store app when either of two
 * store package names is installed, and otherwise as a web page.
 */
package cz.sellania.mibcm.internal.module.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AndroidAutoSupport {

    private static final String GOOGLE_PLAY_APP_URL1 = "com.google.market";
    private static final String GOOGLE_PLAY_APP_URL2 = "com.android.vending";
    private static final String GOOGLE_PLAY_APP_SMART_APP_STORE_URL = "market://details?id=com.vwag.infotainment.aa.vex";
    private static final String BROWSER_SMART_APP_STORE_URL = "https://play.google.com/store/apps/details?id=com.vwag.infotainment.aa.vex";
    private static final String ANDROID_AUTO_PACKAGE_URL = "com.vwag.infotainment.aa.vex";

    /**
     * Check if the Android Auto support application is installed
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isAndroidAutoAvailable(Context context) {
        return isPackageInstalled(context, ANDROID_AUTO_PACKAGE_URL);
    }


    /**
     * Open Android Auto Service Support in Store
     *
     * @param context Context
     */
    public static void openAndroidAutoSupportInStore(Context context) {
        Intent i;
        // The market scheme URI is used only when a store app is present; otherwise the https
        // address lets a browser open the listing.
        if (isPackageInstalled(context, GOOGLE_PLAY_APP_URL1) || isPackageInstalled(context, GOOGLE_PLAY_APP_URL2)) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_APP_SMART_APP_STORE_URL));
        } else {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(BROWSER_SMART_APP_STORE_URL));
        }
        // Throws ActivityNotFoundException if no installed app can handle the view intent.
        context.startActivity(i);
    }

    /**
     * packageUrl holds a package name; getPackageInfo throws NameNotFoundException when that
     * package is absent, and this method reports that as false.
     */
    private static boolean isPackageInstalled(Context context, String packageUrl) {
        try {
            context.getPackageManager().getPackageInfo(packageUrl, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
