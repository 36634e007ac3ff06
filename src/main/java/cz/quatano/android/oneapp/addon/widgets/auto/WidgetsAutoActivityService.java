/*
 * Service through which the Android Auto SDK learns which CarActivity to launch, namely
 * WidgetsAutoActivity.
 */
package cz.quatano.android.oneapp.addon.widgets.auto;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarActivityService;

public class WidgetsAutoActivityService extends CarActivityService {
    @Override
    public Class<? extends CarActivity> getCarActivity() {
        return WidgetsAutoActivity.class;
    }
}
