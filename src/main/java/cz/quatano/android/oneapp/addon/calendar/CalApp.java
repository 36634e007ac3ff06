/*
 * Calendar add-on application object that makes its latest constructed instance reachable
 * statically and ignores foreground and mode changes.
 */
package cz.quatano.android.oneapp.addon.calendar;

import android.content.Context;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

public class CalApp extends AddonApplication {

    private static CalApp sInstance;

    /**
     * Stores itself as the static instance, so getInstance returns null until this runs.
     */
    public CalApp(Context context, AddonApplicationHelper helper, AddonManifest manifest) {
        super(context, helper, manifest);
        sInstance = this;
    }

    public static CalApp getInstance() {
        return sInstance;
    }

    @Override
    protected void onForegroundChanged(boolean foreground) {}

    @Override
    protected void onApplicationModeChanged(ApplicationMode mode) {}

}
