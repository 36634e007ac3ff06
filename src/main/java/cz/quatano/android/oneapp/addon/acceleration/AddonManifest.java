/*
 * Describes the acceleration addon to the host addon library. It gives the addon's id and the
 * factory for its Application object. It also lists one car-mode screen, one Android Auto group of
 * three screens and one sync job. It declares no big widgets and no extra Android components,
 * returning null for both. Each getter builds new arrays on every call, so callers get fresh
 * instances rather than shared state.
 */
package cz.quatano.android.oneapp.addon.acceleration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.acceleration.auto.screen.AccelerationMeasureScreen;
import cz.quatano.android.oneapp.addon.acceleration.auto.screen.AccelerationScreen;
import cz.quatano.android.oneapp.addon.acceleration.auto.screen.AccelerationWithReactionScreen;
import cz.quatano.android.oneapp.addon.acceleration.car.AccelerationMainScreen;
import cz.quatano.android.oneapp.addon.acceleration.sync.AccelerationSyncJob;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenGroup;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SyncJob;
import cz.quatano.android.oneapp.lib.R;

/**
 * Describes the acceleration addon to the host: its car-mode screen, its Android Auto screens and
 * its sync job.
 */
public class AddonManifest extends cz.quatano.android.oneapp.addonlib.manifest.AddonManifest {

    @Override
    public String getAddonId() {
        // The id is the same as this addon's Java package name.
        return "cz.quatano.android.oneapp.addon.acceleration";
    }

    @NonNull
    @Override
    protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper) {
        // Returns the addon's Application. Its onCreate sets the static instance and creates the
        // helper for the database of measured records.
        return new Application(context, helper, this);
    }

    @Nullable
    @Override
    public CarModeScreenInfo[] getCarModeScreens() {
        // Measuring needs the speed from the car, so the screen is offered only with the MIB.
        return new CarModeScreenInfo[] {
                new CarModeScreenInfo(
                        AccelerationMainScreen.class,
                        R.string.acceleration_addon_name,
                        R.drawable.ic_acceleration,
                        true,
                        false,
                        new String[]{Intent.ACTION_MAIN},
                        60,
                        null)
        };
    }

    /**
     * Only the first screen carries ACTION_MAIN. All three use the same string resource and pass
     * null for their third argument.
     */
    @Nullable
    @Override
    public AutoScreenGroup[] getAutoScreens() {
        // The screens are opened by their class names: the two record lists from the Auto menu
        // and each other, the measure screen from the lists.
        return new AutoScreenGroup[] {
                new AutoScreenGroup(
                        R.string.acceleration_auto_app_name,
                        R.drawable.ic_acceleration,
                        new AutoScreenInfo[] {
                                new AutoScreenInfo(AccelerationScreen.class, R.string.acceleration_auto_app_name, null, new String[]{Intent.ACTION_MAIN}),
                                new AutoScreenInfo(AccelerationWithReactionScreen.class, R.string.acceleration_auto_app_name, null, null),
                                new AutoScreenInfo(AccelerationMeasureScreen.class, R.string.acceleration_auto_app_name, null, null)
                        }
                )
        };
    }

    @Nullable
    @Override
    public BigWidgetInfo[] getBigWidgets() {
        // Null rather than an empty array, because the addon offers no big widget.
        return null;
    }

    @Override
    public Class<? extends SyncJob>[] getSyncJobs() {
        // A raw Class array. Returning it as the generic array type is an unchecked conversion.
        return new Class[] {
                AccelerationSyncJob.class
        };
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
        // Null, because the addon registers no extra components with the host.
        return null;
    }
}
