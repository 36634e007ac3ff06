/*
 * Describes the POI addon to the addon library. It gives the addon id, creates the addon's
 * Application object and declares one car-mode screen and one app-mode screen, each registered for
 * Intent.ACTION_MAIN. No extra components are declared.
 */
package cz.quatano.android.oneapp.poi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AppModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.screen.app.AppMainActivity;
import cz.quatano.android.oneapp.poi.screen.car.CarMainScreen;

/**
 * POI addon manifest for connection with OneApp
 */
public class AddonManifest extends cz.quatano.android.oneapp.addonlib.manifest.AddonManifest {
    @NonNull
    @Override
    protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper) {
        // Creates the Application defined alongside this class, passing this manifest through to
        // the AddonApplication constructor.
        return new Application(context, helper, this);
    }

    @Override
    public String getAddonId() {
        // The id string is the same as the addon's package name.
        return "cz.quatano.android.oneapp.poi";
    }

    @Nullable
    @Override
    public CarModeScreenInfo[] getCarModeScreens() {
        // Car screens
		return new CarModeScreenInfo[]{
				// Main screen
				new CarModeScreenInfo(CarMainScreen.class, R.string.poi_modul_name, R.drawable.ic_nearby, false, false, new
                        String[]{
						Intent.ACTION_MAIN,
				}, 50, null),
		};
    }

    @Nullable
    @Override
    public AppModeScreenInfo[] getAppModeScreens() {
        // Application screen(s)
        return new AppModeScreenInfo[]{
                new AppModeScreenInfo(AppMainActivity.class, R.string.poi_modul_name, R.drawable.poi_app_mode_ic,
                        41,
                        new String[]{
                                Intent.ACTION_MAIN
                        }),
        };
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
        // Returning null declares no additional components for this addon.
        return null;
    }
}
