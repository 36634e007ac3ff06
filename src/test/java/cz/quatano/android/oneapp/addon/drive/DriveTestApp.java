package cz.quatano.android.oneapp.addon.drive;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.lib.App;

/**
 * Application of the drive job tests: the platform start with its mandatory addons and, in the
 * program's order, the addons drive works with (my car, whose application drive uses, drive and
 * logbook, which its records and rides open). A non-debug build without a HockeyApp key.
 */
public class DriveTestApp extends App {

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
