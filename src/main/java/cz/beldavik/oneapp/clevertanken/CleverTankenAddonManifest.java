/*
 * Describes the addon to the host platform: it creates the addon's App bound to this manifest,
 * reports a fixed addon id and declares one car-mode screen. Every other screen, widget and
 * component query returns an empty array instead of null.
 */
package cz.beldavik.oneapp.clevertanken;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AppModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.SmallWidgetInfo;
import cz.beldavik.oneapp.clevertanken.screen.car.CarScreen;

/**
 * Clever tanken addon.
 */
public class CleverTankenAddonManifest extends AddonManifest {

    @NonNull
    @Override
    protected AddonApplication createAddonApplication(final Context context, AddonApplication.AddonApplicationHelper helper) {
        // Constructing App also configures the backend library, so this call is what triggers that
        // setup.
        return new App(context, helper, this);
    }

    @Override
    public String getAddonId() {
        return "de.lansavia.clevertanken.skoda";
    }

    @Nullable
    @Override
    public CarModeScreenInfo[] getCarModeScreens() {
        // The single car screen uses CarScreen with its name string and icon and answers to
        // Intent.ACTION_MAIN; the remaining flags, number and null are passed as literals.
        return new CarModeScreenInfo[]{
                new CarModeScreenInfo(CarScreen.class,
                        R.string.car_screen_name,
                        R.drawable.ic_clevertanken,
                        false,
                        false,
                        new String[]{Intent.ACTION_MAIN},
                        80,
                        null)
        };
    }

    @Nullable
    @Override
    public AppModeScreenInfo[] getAppModeScreens() {
        // An empty array, not null, so callers can iterate without a null check.
        return new AppModeScreenInfo[0];
    }

    @Nullable
    @Override
    public SmallWidgetInfo[] getSmallWidgets() {
        return new SmallWidgetInfo[0];
    }

    @Nullable
    @Override
    public BigWidgetInfo[] getBigWidgets() {
        return new BigWidgetInfo[0];
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
        return new ComponentName[0];
    }
}
