package cz.quatano.android.oneapp.mycar;

import android.content.Context;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.mycar.util.CarGaugeSettingsMibDataService;
import cz.quatano.android.oneapp.mycar.util.CarProblemsMibDataService;
import cz.quatano.android.oneapp.mycar.widget.WidgetAvailableObserver;

/**
 * This is an extension of the base Application class. It's created here so that we can have
 * a single global application to work from.
 *
 */
public class Application extends AddonApplication {

    private CarGaugeSettingsMibDataService mGaugeSettingsMibDataService;
    private CarProblemsMibDataService mCarProblemsMibDataService;
    /**
     * Assigned only in onCreate; getInstance returns null before that has run.
     */
    private static Application sInstance;

    /**
     * Create an application.
     *
     * @param base Context.
     * @param helper Addon application helper.
     * @param manifest Addon manifest.
     */
    public Application(final Context base, final AddonApplicationHelper helper,
            final cz.quatano.android.oneapp.addonlib.manifest.AddonManifest manifest) {
        super(base, helper, manifest);
    }

    /**
     * @return Instance of this application.
     */
    public static Application getInstance() {
        return sInstance;
    }

    /** {@inheritDoc} **/
    @Override
    public void onCreate() {
        // Set before the services are built, so getInstance already returns this instance while
        // they are created.
        sInstance = this;
        // Both services are created once per onCreate and kept in fields of this instance.
        this.mCarProblemsMibDataService = new CarProblemsMibDataService(
                this.getApplicationContext());
        this.mGaugeSettingsMibDataService = new CarGaugeSettingsMibDataService();
        // Called only for its effect; the returned observer is not kept here.
        WidgetAvailableObserver.getInstance(this.getApplicationContext());
    }

    /** {@inheritDoc} **/
    @Override
    public void onApplicationModeChanged(
            final ApplicationMode mode) {
        // intentionally empty method
    }

    /** {@inheritDoc} **/
    @Override
    public void onForegroundChanged(final boolean foreground) {
        // intentionally empty method
    }
}
