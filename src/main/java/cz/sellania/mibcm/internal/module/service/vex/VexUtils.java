/*
 * Reports whether the device's current UI mode type is car mode and logs the result through
 * ServiceRegister.log.
 */
package cz.sellania.mibcm.internal.module.service.vex;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import cz.sellania.mibcm.internal.module.service.ServiceRegister;

public class VexUtils {
    public static boolean isCarUiMode(Context context) {
        UiModeManager mUiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Only the mode type is compared, so other configuration flags such as night mode do not
        // affect the result.
        if (mUiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
            ServiceRegister.log("Running in Car mode");
            return true;
        } else {
            ServiceRegister.log("Running on a non-Car mode");
            return false;
        }
    }
}
