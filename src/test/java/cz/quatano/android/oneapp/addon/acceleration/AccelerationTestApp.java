package cz.quatano.android.oneapp.addon.acceleration;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.lib.App;

/**
 * Application of the acceleration tests: the platform with its mandatory addons and the
 * acceleration addon, installed by the platform as at the program's start. A non-debug build
 * without a HockeyApp key.
 */
public class AccelerationTestApp extends App {

    @Override
    public void watchReferences(Object instance, @Nullable String referenceKey) {
    }

    @Override
    protected AddonManifest[] getAddons() {
        return new AddonManifest[] {
                new cz.quatano.android.oneapp.addon.acceleration.AddonManifest()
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
