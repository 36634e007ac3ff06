package cz.quatano.android.oneapp.addon.drive.activity.auto;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarActivityService;

/**
 * Class: DriveAutoActivityService
 * <p>
 * Service which enables the start of the activity when
 * connected to the Android Auto
 *
 */
public class DriveAutoActivityService extends CarActivityService {
    /**
     * This is the only activity the service gives to Android Auto, so changing it changes what the
     * car opens.
     */
    @Override
    public Class<? extends CarActivity> getCarActivity() {
        return DriveAutoActivity.class;
    }
}
