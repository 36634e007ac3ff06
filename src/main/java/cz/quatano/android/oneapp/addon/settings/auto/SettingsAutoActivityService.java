/*
 * Tells the car activity service which CarActivity to launch for this add-on, always
 * SettingsAutoActivity.
 */
package cz.quatano.android.oneapp.addon.settings.auto;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarActivityService;

public class SettingsAutoActivityService extends CarActivityService {
    @Override
    public Class<? extends CarActivity> getCarActivity() {
        return SettingsAutoActivity.class;
    }
}
