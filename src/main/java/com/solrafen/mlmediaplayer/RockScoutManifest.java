/*
 * Declares the addon to its host library. It gives the addon id, a factory that builds App with
 * this manifest, and a single car-mode screen, RockscoutCarScreen, whose card is a
 * RockScoutAppCard. App-mode screens come back as an empty array; widgets and extra components
 * come back as null.
 */
package com.solrafen.mlmediaplayer;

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

public class RockScoutManifest extends AddonManifest {

    @Override
    public String getAddonId() {
        return "com.solrafen.mlmediaplayer";
    }

    @Override
    @NonNull
    protected AddonApplication createAddonApplication(@NonNull Context context,
                @NonNull AddonApplication.AddonApplicationHelper helper) {
        // Passing this hands the manifest to App's superclass; App's constructor also stores
        // itself as the static instance that App.getInstance returns.
        return new App(context, helper, this);
    }

    @Override
    @Nullable
    public CarModeScreenInfo[] getCarModeScreens() {
        // The screen is registered for ACTION_MAIN, and the lambda builds a new card on each call
        // from the parent view's context.
        return new CarModeScreenInfo[]{
                new CarModeScreenInfo(
                        RockscoutCarScreen.class,
                        R.string.rockscout_app_name,
                        R.drawable.ic_music_player,
                        false,
                        false,
                        new String[]{Intent.ACTION_MAIN},
                        30,
                        (inflater, parent)
                        -> new RockScoutAppCard(parent.getContext()))
        };
    }

    @Override
    @Nullable
    public AppModeScreenInfo[] getAppModeScreens() {
        // No app-mode screens are offered, unlike the widget getters below, which return null.
        return new AppModeScreenInfo[0];
    }

    @Override
    @Nullable
    public BigWidgetInfo[] getBigWidgets() {
        return null;
    }

    @Override
    @Nullable
    public SmallWidgetInfo[] getSmallWidgets() {
        return null;
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
        return null;
    }
}
