package cz.quatano.android.oneapp.lib;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;

/**
 * Application of the lib tests: the platform with its mandatory addons (settings, signals) and the
 * settings addon, which brings an app screen, car screens and an Android Auto activity. A
 * non-debug build without a HockeyApp key.
 */
public class LibTestApp extends App {

    @Override
    public void watchReferences(Object instance, @Nullable String referenceKey) {
    }

    @Override
    protected AddonManifest[] getAddons() {
        return new AddonManifest[] {
                new cz.quatano.android.oneapp.addon.settings.AddonManifest()
        };
    }

    @Nullable
    @Override
    public String getHockeyAppApiKey() {
        return null;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isHockeyAppAutoSend() {
        return false;
    }

    @Override
    public boolean isHockeyAppUpdateCheck() {
        return false;
    }
}
