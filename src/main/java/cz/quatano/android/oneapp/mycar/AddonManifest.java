/*
 * Registers the car add-on with the add-on library: one car-mode screen, one app-mode screen, two
 * small widgets, one sync job, one content-provider component and a fixed add-on identifier. The
 * library's base manifest calls these overrides, and createAddonApplication supplies the add-on's
 * Application object. The screen arrays are static constants, so every call returns the same
 * array. The widget, sync-job and component arrays are built anew on each call. The app-mode
 * screen is also returned by getAppMenuScreenInfo, which gives the same instance that sits in
 * sAppModeScreenInfo.
 */
package cz.quatano.android.oneapp.mycar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AppModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.SmallWidgetInfo;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SyncJob;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.db.DbProvider;
import cz.quatano.android.oneapp.mycar.screen.app.AppMainScreen;
import cz.quatano.android.oneapp.mycar.screen.car.CarMainScreen;
import cz.quatano.android.oneapp.mycar.sync.CarSyncJob;
import cz.quatano.android.oneapp.mycar.ui.car.MyCarAppCard;
import cz.quatano.android.oneapp.mycar.widget.small.CurrentOutputPowerSmallWidget;
import cz.quatano.android.oneapp.mycar.widget.small.TorqueSmallWidget;

public class AddonManifest extends cz.quatano.android.oneapp.addonlib.manifest.AddonManifest {

    /**
     * The single car-mode screen opens CarMainScreen. Its card factory ignores the inflater and
     * builds a MyCarAppCard from the parent view's context.
     */
    private static final CarModeScreenInfo[] sCarModeScreenInfo = new CarModeScreenInfo[] {
            new CarModeScreenInfo(
                    CarMainScreen.class,
                    R.string.mycar,
                    R.drawable.ic_vehicle_status,
                    true,
                    false,
                    new String[]{Intent.ACTION_MAIN},
                    20,
                    (inflater, parent) -> new MyCarAppCard(parent.getContext()))
    };

    /**
     * This is kept as its own constant so that getAppMenuScreenInfo and getAppModeScreens hand out
     * the identical object.
     */
    private static final AppModeScreenInfo sAppMenuScreenInfo =
            new AppModeScreenInfo(
                    AppMainScreen.class,
                    R.string.mycar_cars,
                    R.drawable.mycar_app_mode_ic,
                    30,
                    new String[]{Intent.ACTION_MAIN});

    private static final AppModeScreenInfo[] sAppModeScreenInfo = new AppModeScreenInfo[] {
            sAppMenuScreenInfo
    };

    /**
     * Public so other code can use the same widget info. The string key "torque-small" identifies
     * the widget.
     */
    public static final SmallWidgetInfo sSmallTorqueInfo = new SmallWidgetInfo(
            TorqueSmallWidget.class,
            "torque-small",
            R.string.mycar_widget_small_torque
    );

    /**
     * The widget key is "engine-power-small" and uses the long form of the output-power label.
     */
    public static final SmallWidgetInfo sSmallOutputPowerInfo = new SmallWidgetInfo(
            CurrentOutputPowerSmallWidget.class,
            "engine-power-small",
            R.string.mycar_widget_small_output_power_long
    );

    public static AppModeScreenInfo getAppMenuScreenInfo() {
        return sAppMenuScreenInfo;
    }

    /** {@inheritDoc} **/
    @Override
    @NonNull
    protected AddonApplication createAddonApplication(Context base,
            AddonApplication.AddonApplicationHelper helper) {
        // The Application receives this manifest so it can reach the add-on's registration data.
        return new Application(base, helper, this);
    }

    /** {@inheritDoc} **/
    @Override
    @Nullable
    public CarModeScreenInfo[] getCarModeScreens() {
       return sCarModeScreenInfo;
    }

    /** {@inheritDoc} **/
    @Override
    @Nullable
    public AppModeScreenInfo[] getAppModeScreens() {
        return sAppModeScreenInfo;
    }

    /** {@inheritDoc} **/
    @Override
    @Nullable
    public BigWidgetInfo[] getBigWidgets() {
        // Null means the add-on offers no big widgets; the getter is marked @Nullable for this.
        return null;
    }

    /** {@inheritDoc} **/
    @Override
    @Nullable
    public SmallWidgetInfo[] getSmallWidgets() {
        // A new array is built on each call, but it holds the two shared static widget infos.
        return new SmallWidgetInfo[] {sSmallTorqueInfo, sSmallOutputPowerInfo};
    }

    /** {@inheritDoc} **/
    @Override
    public Class<? extends SyncJob>[] getSyncJobs() {
        // CarSyncJob is the only sync job; the raw Class array is returned as Class<? extends
        // SyncJob>[].
        return new Class[] {
                CarSyncJob.class
        };
    }

    /** {@inheritDoc} **/
    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
        // The component is built from the given context, so it names DbProvider in that context's
        // package.
        return new ComponentName[] {
                new ComponentName(context, DbProvider.class)
        };
    }

    /** {@inheritDoc} **/
    @Override
    public String getAddonId() {
        // A fixed string that does not follow this class's Java package name.
        return "cz.quatano.ios.oneapp.lib.addon.builtin.cars";
    }
}
