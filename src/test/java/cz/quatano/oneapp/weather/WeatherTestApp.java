package cz.quatano.oneapp.weather;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.lib.App;

/**
 * Application of the weather tests: the platform with its mandatory addons (the weather and GPS
 * signals among them) and the weather addon, installed by the platform as at the program's start.
 * A non-debug build without a HockeyApp key.
 */
public class WeatherTestApp extends App {

    @Override
    public void watchReferences(Object instance, @Nullable String referenceKey) {
    }

    @Override
    protected cz.quatano.android.oneapp.addonlib.manifest.AddonManifest[] getAddons() {
        return new cz.quatano.android.oneapp.addonlib.manifest.AddonManifest[] {
                new AddonManifest()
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
