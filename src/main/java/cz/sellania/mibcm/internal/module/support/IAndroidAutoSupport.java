/*
 * Instance form of the Android Auto support checks: one tests availability and the other opens the
 * store listing.
 */
package cz.sellania.mibcm.internal.module.support;

import android.content.Context;

public interface IAndroidAutoSupport {

    boolean isAndroidAutoAvailable(Context context);

    void openAndroidAutoSupportInStore(Context context);

}
