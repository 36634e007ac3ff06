/*
 * Tells the Android Auto SDK that this service runs MyCarAutoActivity as its car activity.
 */
package cz.quatano.android.oneapp.mycar.screen.auto.activity;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarActivityService;

public class MyCarAutoActivityService extends CarActivityService {

    @Override
    public Class<? extends CarActivity> getCarActivity() {
        return MyCarAutoActivity.class;
    }
}
