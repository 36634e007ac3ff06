/*
 * Stores whether the MIB service may keep running in the background and passes each change
 * straight to the running service. The stored flag reads as true until it has been saved.
 */
package cz.quatano.android.oneapp.lib.service.mib;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.utils.StorageUtils;

public final class MibBackgroundUtils {
    private static final String SP_STARTED_FOREVER = "mib_started_forever";

    public static void setMibBackground(boolean enabled) {
        StorageUtils.saveBoolean(SP_STARTED_FOREVER, enabled);
        MibService mibService = App.getInstance().getMibService();
        if (mibService != null) {
            mibService.setStartedForever(enabled);
        }
    }

    public static boolean isMibBackgroundAllowed() {
        return StorageUtils.getBoolean(SP_STARTED_FOREVER, true);
    }

    private MibBackgroundUtils() {
    }
}
