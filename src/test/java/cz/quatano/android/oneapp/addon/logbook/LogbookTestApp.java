package cz.quatano.android.oneapp.addon.logbook;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.lib.App;

/**
 * Application of the logbook tests: the platform with its mandatory addons, my car, the drive addon
 * that records the rides and the logbook addon, in the program's order, installed by the platform as at the program's start. A
 * non-debug build without a HockeyApp key.
 */
public class LogbookTestApp extends App {

    @Override
    public void watchReferences(Object instance, @Nullable String referenceKey) {
    }

    @Override
    protected AddonManifest[] getAddons() {
        return new AddonManifest[] {
                new cz.quatano.android.oneapp.mycar.AddonManifest(),
                new cz.quatano.android.oneapp.addon.drive.AddonManifest(),
                new cz.quatano.android.oneapp.addon.logbook.AddonManifest()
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
