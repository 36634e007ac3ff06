/*
 * Addon application object; its constructor records the instance in a static field so other code
 * can reach it through getInstance.
 */
package cz.quatano.archiveaddon;

import android.content.Context;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

/**
 * Addon application
 */
public class App extends cz.quatano.android.oneapp.addonlib.AddonApplication {
    /**
     * Null until the first construction; every later construction replaces it.
     */
    private static App sInstance;

    /**
     * Creates the addon application and remembers it as the shared instance.
     */
    public App(Context base, AddonApplicationHelper addonHelper,
            cz.quatano.android.oneapp.addonlib.manifest.AddonManifest addonManifest) {
        super(base, addonHelper, addonManifest);

        sInstance = this;
    }

    /**
     * @return App application instance
     */
    public static App getInstance() {
        return sInstance;
    }

    /**
     * Mode changes are received and ignored.
     */
    @Override
    public void onApplicationModeChanged(ApplicationMode applicationMode) {

    }

    /**
     * Foreground changes are received and ignored.
     */
    @Override
    public void onForegroundChanged(boolean isInForeground) {

    }
}
