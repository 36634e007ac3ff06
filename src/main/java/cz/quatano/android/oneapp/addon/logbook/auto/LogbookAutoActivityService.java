/*
 * Tells the Android Auto host which car activity to start for this add-on.
 */
package cz.quatano.android.oneapp.addon.logbook.auto;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarActivityService;

public class LogbookAutoActivityService extends CarActivityService {

    @Override
    public Class<? extends CarActivity> getCarActivity() {
        return LogbookAutoActivity.class;
    }
}
