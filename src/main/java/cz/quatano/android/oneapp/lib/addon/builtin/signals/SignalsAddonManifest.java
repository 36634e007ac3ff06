/*
 * Registers the Signals addon with the addon library under a fixed id. It has the library build a
 * SignalsApplication bound to this manifest, and it declares no components of its own.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.signals;

import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;

/**
 * Signals Addon manifest
 */
public class SignalsAddonManifest extends AddonManifest
{
    @Override
    public String getAddonId()
    {
        // The id is the package name of this addon, so it matches the package holding its classes.
        return "cz.quatano.android.oneapp.lib.addon.builtin.signals";
    }

    @NonNull
    @Override
    protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper)
    {
        // Passing this lets the application reach back to its own manifest.
        return new SignalsApplication(context, helper, this);
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context)
    {
        // Null is allowed by the annotation and means this addon declares no components.
        return null;
    }
}
