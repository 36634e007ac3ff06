/*
 * Registers the built-in settings add-on with the add-on framework: its id, one car-mode screen,
 * one app-mode screen, one sync job and no extra components. createAddonApplication builds the
 * settings Application and passes this manifest to it, so the connectivity receiver is registered
 * when the framework asks for the application. Both screen arrays are static and shared by every
 * manifest instance. getSyncJobs builds a new array on each call.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AppModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SyncJob;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.app.AppSettingsContainerScreen;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.car.SettingsUnitScreen;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.SettingsAddonSyncJob;

@SuppressWarnings("unused")
public class SettingsAddonManifest extends AddonManifest {

    /**
     * Car mode screen info
     */
    private static final CarModeScreenInfo[] sCarScreenInfo = new CarModeScreenInfo[] {
            new CarModeScreenInfo(SettingsUnitScreen.class, R.string.settings, R.drawable.ic_settings, false, true,
                    new String[] {Intent.ACTION_MAIN}, Integer.MAX_VALUE, null)
    };

    /**
     * App mode screen info
     */
    private static final AppModeScreenInfo[] sAppScreenInfo = new AppModeScreenInfo[] {
            new AppModeScreenInfo(AppSettingsContainerScreen.class, R.string.settings, R.drawable.app_settings, 80,
                    new String[] {Intent.ACTION_MAIN})
    };

    @SuppressWarnings("deprecation")
    @NonNull @Override protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper applicationHelper) {
        return new Application(context, applicationHelper, this);
    }

    /**
     * The same static array is returned on every call, so a caller that changes its elements
     * changes what all later callers see.
     */
    @Nullable @Override public CarModeScreenInfo[] getCarModeScreens() {
        return sCarScreenInfo;
    }

    @Nullable @Override public AppModeScreenInfo[] getAppModeScreens() {
        return sAppScreenInfo;
    }

    @Override public Class<? extends SyncJob>[] getSyncJobs() {
        // A raw Class array is used because Java cannot create a generic array, and it is
        // converted unchecked to the declared Class<? extends SyncJob>[] type.
        return new Class[]{SettingsAddonSyncJob.class};
    }

    @Nullable @Override public ComponentName[] getAddonComponents(Context context) {
        // Returns null rather than an empty array; the method is marked Nullable, so callers must
        // handle null.
        return null;
    }

    @Override public String getAddonId() {
        // The id string is the same as this package's name.
        return "cz.quatano.android.oneapp.lib.addon.builtin.settings";
    }
}
