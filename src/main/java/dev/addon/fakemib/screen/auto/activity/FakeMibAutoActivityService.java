/*
 * Android Auto service that names FakeMibAutoActivity as the car activity to launch.
 */
package dev.addon.fakemib.screen.auto.activity;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarActivityService;

@SuppressWarnings("unused")
public class FakeMibAutoActivityService extends CarActivityService {

    @Override
    public Class<? extends CarActivity> getCarActivity() {
        return FakeMibAutoActivity.class;
    }

}
