package config;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.lib.App;

import dev.addon.fakemib.FakeMibManifest;

/**
 * Application settings of the build configuration "store" (see {@code BuildConfig.FLAVOR_config}):
 * the platform addons, installed before the addons of the app, and the HockeyApp update check.
 */
public abstract class ProjectApp extends App {

    /**
     * Store builds are updated through the store, so HockeyApp does not check for updates.
     */
    @Override
    public boolean isHockeyAppUpdateCheck() {
        return false;
    }

    /**
     * Platform addons: the MIB replay (FakeMib) and the MIB data archive, tools of the car data
     * platform rather than features of their own.
     */
    @Override
    public AddonManifest[] getAddons() {
        return new AddonManifest[] {
                // MIB replay from recorded rides
                new FakeMibManifest(),
                // MIB data archive
                new cz.quatano.archiveaddon.AddonManifest()
        };
    }
}
