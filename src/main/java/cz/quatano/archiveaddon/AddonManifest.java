/*
 * Supplies the addon library with what it needs to host this addon: the application object, one
 * car-mode screen for MonitorScreen, the addon id and a component list holding MonitorService.
 */
package cz.quatano.archiveaddon;

import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;

/**
 * Holds the instance of a manifest.
 */
public class AddonManifest extends cz.quatano.android.oneapp.addonlib.manifest.AddonManifest {

    @NonNull
    @Override
    protected AddonApplication createAddonApplication(final Context context, AddonApplication.AddonApplicationHelper helper) {
        // The App constructor stores itself as the shared instance, so App.getInstance() returns
        // non-null once this has run.
        return new App(context, helper, this);
    }

    @Nullable
    @Override
    public CarModeScreenInfo[] getCarModeScreens() {
        // Each call builds a new array holding the single screen entry; MAIN is its only action
        // string.
        return new CarModeScreenInfo[]{
                new CarModeScreenInfo(
                        MonitorScreen.class,
                        R.string.archive_app_name,
                        R.drawable.archive_ic_launcher,
                        false,
                        false,
                        new String[]{"android.intent.action.MAIN"},
                        null,
                        null
                )
        };
    }

    @Override
    public String getAddonId() {
        // Returned as a fixed string, and matches this package's name.
        return "cz.quatano.archiveaddon";
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(final Context context) {
        // The only component listed is MonitorService, resolved in the caller's context.
        return new ComponentName[]{
                new ComponentName(context, MonitorService.class)
        };
    }
}
