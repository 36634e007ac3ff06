/*
 * Describes the drive add-on to the add-on framework. It gives the add-on id, a factory for its
 * application object, a sync job, and the screens it contributes for car mode, app mode and auto
 * mode. It also lists its big and small widgets and the Android components that belong to it.
 * Every getter builds and returns a new array on each call, and nothing is cached.
 */
package cz.quatano.android.oneapp.addon.drive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.drive.db.DbProvider;
import cz.quatano.android.oneapp.addon.drive.screen.app.ContainerScreen;
import cz.quatano.android.oneapp.addon.drive.screen.auto.DynamicAutoScreen;
import cz.quatano.android.oneapp.addon.drive.screen.auto.EconomicAutoScreen;
import cz.quatano.android.oneapp.addon.drive.screen.auto.SportScreen;
import cz.quatano.android.oneapp.addon.drive.screen.car.CarMainScreen;
import cz.quatano.android.oneapp.addon.drive.service.EfficiencyWidgetService;
import cz.quatano.android.oneapp.addon.drive.service.widget.acceleration.AccelerationWidgetService;
import cz.quatano.android.oneapp.addon.drive.sync.DriveAddonSyncJob;
import cz.quatano.android.oneapp.addon.drive.ui.CarDriveCard;
import cz.quatano.android.oneapp.addon.drive.widget.big.DriveCostsWidget;
import cz.quatano.android.oneapp.addon.drive.widget.big.EfficiencyAlternativeWidget;
import cz.quatano.android.oneapp.addon.drive.widget.big.EfficiencyWidget;
import cz.quatano.android.oneapp.addon.drive.widget.big.acceleration.AccelerationFaceliftWidget;
import cz.quatano.android.oneapp.addon.drive.widget.small.DriveCostWidget;
import cz.quatano.android.oneapp.addon.drive.widget.small.EfficiencySmallWidget;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AppModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenGroup;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.SmallWidgetInfo;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SyncJob;
import cz.quatano.android.oneapp.lib.R;

/**
 * AddonManifest provides basic information about the drive addon.
 */
public class AddonManifest extends cz.quatano.android.oneapp.addonlib.manifest.AddonManifest {

    /**
     * Returns a fixed id on every call. This string is not the same as Application.APPLICATION_ID.
     */
    @Override
    public String getAddonId() {
        return "cz.quatano.android.oneapp.lib.addon.drives";
    }

    @NonNull
    @Override
    protected AddonApplication createAddonApplication(Context context,
            AddonApplication.AddonApplicationHelper applicationHelper) {
        // Creates a new Application on each call and passes this manifest to it. That object sets
        // itself as the static instance in its onCreate.
        return new Application(context, applicationHelper, this);
    }

    @Override
    public Class<? extends SyncJob>[] getSyncJobs() {
        // The raw Class array leads to an unchecked conversion to Class<? extends SyncJob>[]. It
        // holds a single job.
        return new Class[]{
                DriveAddonSyncJob.class
        };
    }

    @Nullable
    @Override
    public CarModeScreenInfo[] getCarModeScreens() {
        // There is one car-mode screen. Its card factory ignores the inflater and builds a
        // CarDriveCard from the parent view's context.
        return new CarModeScreenInfo[]{
                new CarModeScreenInfo(
                        CarMainScreen.class,
                        R.string.drive_drive_logging,
                        R.drawable.ic_current_drive,
                        true,
                        false,
                        new String[]{Intent.ACTION_MAIN},
                        10,
                        (inflater, parent) -> new CarDriveCard(parent.getContext())
                )
        };
    }

    @Nullable
    @Override
    public BigWidgetInfo[] getBigWidgets() {
        // There are four big widgets, each identified by its own string key. The two efficiency
        // widgets share the same name resource and differ only in key and class, so users see the
        // same name for both.
        return new BigWidgetInfo[]{
                new BigWidgetInfo(
                        EfficiencyWidget.class,
                        "efficiency-big",
                        R.string.drive_efficiency_widget_name
                ),
                new BigWidgetInfo(
                        EfficiencyAlternativeWidget.class,
                        "efficiency-big-ring",
                        R.string.drive_efficiency_widget_name
                ),
                new BigWidgetInfo(
                        AccelerationFaceliftWidget.class,
                        "gmeter-big",
                        R.string.drive_acceleration_widget_name
                ),
                new BigWidgetInfo(
                        DriveCostsWidget.class,
                        "carpool-big",
                        R.string.drive_car_pool
                )
        };
    }

    @Nullable
    @Override
    public SmallWidgetInfo[] getSmallWidgets() {
        // There are two small widgets. The efficiency one reuses the name resource of the big
        // efficiency widgets but has its own key.
        return new SmallWidgetInfo[]{
                new SmallWidgetInfo(
                        DriveCostWidget.class,
                        "drive-cost-small",
                        R.string.drive_drive_cost
                ),
                new SmallWidgetInfo(
                        EfficiencySmallWidget.class,
                        "efficiency-small",
                        R.string.drive_efficiency_widget_name
                )
        };
    }

    @Nullable
    @Override
    public AppModeScreenInfo[] getAppModeScreens() {
        // There is a single app-mode screen, a ContainerScreen. It uses the same title resource as
        // the car-mode screen, with a different icon.
        return new AppModeScreenInfo[]{
                new AppModeScreenInfo(
                        ContainerScreen.class,
                        R.string.drive_drive_logging,
                        R.drawable.drive_app_mode_ic,
                        10,
                        new String[]{Intent.ACTION_MAIN}
                )
        };
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
        // The components are a content provider and two services. Each ComponentName is built from
        // the given context, so it resolves within the package of that context.
        return new ComponentName[]{
                new ComponentName(context, DbProvider.class),
                new ComponentName(context, EfficiencyWidgetService.class),
                new ComponentName(context, AccelerationWidgetService.class)};
    }


    @Nullable
    @Override
    public AutoScreenGroup[] getAutoScreens() {
        // One menu group, with its own title and icon, holds three auto screens: economic, dynamic
        // and sport. Each passes null as its third argument and answers to ACTION_MAIN.
        return new AutoScreenGroup[]{
                new AutoScreenGroup(
                        R.string.drive_auto_menu_title,
                        R.drawable.ic_current_drive,
                        new AutoScreenInfo[]{
                                new AutoScreenInfo(
                                        EconomicAutoScreen.class,
                                        R.string.drive_auto_economic_menu_title,
                                        null,
                                        new String[]{Intent.ACTION_MAIN}
                                ),
                                new AutoScreenInfo(
                                        DynamicAutoScreen.class,
                                        R.string.drive_auto_dynamic_menu_title,
                                        null,
                                        new String[]{Intent.ACTION_MAIN}
                                ),
                                new AutoScreenInfo(
                                        SportScreen.class,
                                        R.string.drive_sport_menu_title,
                                        null,
                                        new String[]{Intent.ACTION_MAIN}
                                )
                        }
                )
        };
    }
}
