/*
 * Addon application object that records itself in a static field when created. It also lazily owns
 * the single Otto Bus that the chooser screens use to post NewWidgetsSelectedEvent.
 */
package cz.quatano.android.oneapp.addon.widgets;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

public class Application extends AddonApplication {

    /**
     * Set in onCreate, so getInstance returns null until onCreate has run.
     */
    private static Application sInstance;
    private Bus mBus;

    public Application(Context context
            , AddonApplicationHelper helper
            , cz.quatano.android.oneapp.addonlib.manifest.AddonManifest addonManifest) {
        super(context, helper, addonManifest);
    }

    @Override
    public void onApplicationModeChanged(ApplicationMode newApplicationMode) {

    }

    @Override
    public void onCreate() {
        sInstance = this;
    }

    public static Application getInstance() {
        return sInstance;
    }

    @Override
    public void onForegroundChanged(final boolean inForeground) {
    }

    /**
     * Get application bus
     * @return Data bus, never null
     */
    public Bus getBus() {
        if(mBus == null) {
            // ThreadEnforcer.ANY lets events be posted and handled from any thread, not only the
            // main one.
            mBus = new Bus(ThreadEnforcer.ANY);
        }

        return mBus;
    }
}
