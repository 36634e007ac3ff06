/*
 * Declares the settings addon to the addon library by its fixed id, with no components (null). It
 * creates the Application that registers the settings handlers, passing itself as the manifest.
 */
package cz.quatano.android.oneapp.addon.settings;

import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.AddonApplication;

public class AddonManifest extends cz.quatano.android.oneapp.addonlib.manifest.AddonManifest {

    @Override
    public String getAddonId() {
        return "cz.quatano.android.oneapp.addon.settings";
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
        return null;
    }

    @NonNull
    @Override
    protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper) {
        return new Application(context, helper, this);
    }
}
