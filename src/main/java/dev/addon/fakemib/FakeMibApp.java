/*
 * Addon application that records itself as a static singleton and starts a dedicated "FakeMib"
 * HandlerThread. The MibHandler runs every message on that thread's looper. getInstance returns
 * null until the constructor has run. The mode-change and foreground callbacks do nothing.
 */
package dev.addon.fakemib;

import android.content.Context;
import android.os.HandlerThread;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

import dev.addon.fakemib.mib.MibHandler;

public class FakeMibApp extends AddonApplication
{
    private final MibHandler mMibHandler;
    private static FakeMibApp sInstance;

    public FakeMibApp(Context context, AddonApplicationHelper helper, AddonManifest manifest)
    {
        super(context, helper, manifest);
        sInstance = this;

        // Create Thread used for communication
        HandlerThread handlerThreadTime = new HandlerThread("FakeMib");
        // The thread must be started before getLooper is called, or no looper exists yet for the
        // handler to bind to.
        handlerThreadTime.start();
        // Create Handler binds with thread used for communication
        mMibHandler = new MibHandler(getApplicationContext(), handlerThreadTime.getLooper());
    }

    public static FakeMibApp getInstance()
    {
        return sInstance;
    }

    @Override
    public void onApplicationModeChanged(ApplicationMode mode)
    {

    }

    public MibHandler getMibHandler()
    {
        return mMibHandler;
    }

    @Override
    public void onForegroundChanged(boolean isForeground)
    {

    }
}
