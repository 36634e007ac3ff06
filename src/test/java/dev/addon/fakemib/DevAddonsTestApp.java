package dev.addon.fakemib;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.lib.App;

/**
 * Application of the developer addon tests: the platform start with its mandatory addons, then, as
 * config.ProjectApp installs them, the fake MIB and the MIB archive, then the addons a replayed
 * ride reaches (my car, drive, logbook, as the program's start orders them). A non-debug build
 * without a HockeyApp key.
 */
public class DevAddonsTestApp extends App {

    @Override
    public void watchReferences(Object instance, @Nullable String referenceKey) {
    }

    @Override
    protected AddonManifest[] getAddons() {
        return new AddonManifest[] {
                new FakeMibManifest(),
                new cz.quatano.archiveaddon.AddonManifest(),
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
