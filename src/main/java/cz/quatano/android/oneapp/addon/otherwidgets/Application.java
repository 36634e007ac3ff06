/*
 * Keeps the addon's application object in a static field set during onCreate, so other code can
 * reach it through getInstance; foreground and mode changes are ignored.
 */
package cz.quatano.android.oneapp.addon.otherwidgets;

import android.content.Context;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

public class Application extends AddonApplication {

    private static Application sInstance;   // singleton

    public Application(Context context, AddonApplicationHelper helper,
            cz.quatano.android.oneapp.addonlib.manifest.AddonManifest manifest) {
        super(context, helper, manifest);
    }

    /**
     * Get an instance of the Application class
     *
     * @return singleton instance of this class
     */
    public static Application getInstance() {
        // Returns null until onCreate has run; if several instances are created, the last one to
        // run onCreate is returned.
        return sInstance;
    }

    @Override
    public void onCreate() {
        sInstance = this;
    }

    @Override
    public void onForegroundChanged(boolean isInForeground) {
    }

    @Override
    public void onApplicationModeChanged(ApplicationMode mode) {
    }
}
