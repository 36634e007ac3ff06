/*
 * Addon manifest for Sygic. It creates the SygicApp application object and declares one car-mode
 * screen, SygicCarScreen, whose launcher card is a SygicAppCard built from the parent group's
 * context. It exposes no extra components.
 */
package cz.quatano.android.oneapp.addon.sygic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.lib.R;

public class SygicManifest extends AddonManifest {

    @NonNull
    @Override
    protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper addonApplicationHelper) {
        return new SygicApp(context, addonApplicationHelper, this);
    }

    @Nullable
    @Override
    public CarModeScreenInfo[] getCarModeScreens() {
        // The card factory ignores the inflater and builds the card directly from the group's
        // context.
        return new CarModeScreenInfo[]{
                new CarModeScreenInfo(SygicCarScreen.class, R.string.sygic_addon_name, R.drawable.ic_sygic, false, false,
                        new String[]{Intent.ACTION_MAIN},
                        79, (inflater, group) -> new SygicAppCard(group.getContext()))};
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
       return new ComponentName[0];
    }

    @Override
    public String getAddonId() {
        // A fixed id string for this addon, distinct from the Sygic package name.
        return "cz.quatano.android.oneapp.sygic";
    }
}
