/*
 * Application object for the add-on: it records itself in a static field when onCreate runs and
 * lazily builds one Otto event bus on first request. Foreground and application-mode changes are
 * ignored.
 */
package cz.quatano.android.oneapp.addon.logbook;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

public class Application extends AddonApplication {

    private static Application sInstance;

    private Bus mBus;

    public Application(Context context, AddonApplicationHelper helper,
            cz.quatano.android.oneapp.addonlib.manifest.AddonManifest addonManifest) {
        super(context, helper, addonManifest);
    }

    @Override
    public void onCreate() {
        // getInstance returns null until this has run.
        sInstance = this;
    }

    public static Application getInstance(){
        return sInstance;
    }


    public Bus getBus() {
        // ThreadEnforcer.ANY lets callers register and post from any thread.
        if(mBus == null)
            mBus = new Bus(ThreadEnforcer.ANY);
        return mBus;
    }

    @Override
    public void onForegroundChanged(boolean foreground) {

    }

    @Override
    public void onApplicationModeChanged(ApplicationMode applicationMode) {

    }
}
