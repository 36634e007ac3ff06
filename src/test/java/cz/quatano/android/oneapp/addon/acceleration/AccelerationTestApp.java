package cz.quatano.android.oneapp.addon.acceleration;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.lib.LibTestApp;

/**
 * Application of the acceleration tests: the lib tests' application with the acceleration addon
 * instead of the settings addon, installed by the platform as at the program's start.
 */
public class AccelerationTestApp extends LibTestApp {

    @Override
    protected AddonManifest[] getAddons() {
        return new AddonManifest[] {
                new cz.quatano.android.oneapp.addon.acceleration.AddonManifest()
        };
    }
}
