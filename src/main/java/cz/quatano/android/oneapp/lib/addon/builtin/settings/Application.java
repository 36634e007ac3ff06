/*
 * Settings add-on application that turns system connectivity changes into a local broadcast and
 * reacts when the app switches into car mode. The constructor registers a connectivity receiver
 * with the given context, and each delivery calls sendConnectionChangeBroadcast. That method posts
 * an intent with the current connection state through LocalBroadcastManager. onCreate stores the
 * instance in a static field, so getInstance returns null until onCreate has run.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;

public class Application extends AddonApplication {

    /**
     * Instance holder
     */
    private static Application sInstance;
    /**
     * Connection receiver
     */
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            sendConnectionChangeBroadcast();
        }
    };

    /**
     * Creates new instance of settings application
     *
     * @param context context
     * @param addonApplicationHelper addon application helper
     * @param addonManifest addon manifest
     */
    public Application(Context context, AddonApplicationHelper addonApplicationHelper, AddonManifest addonManifest) {
        super(context, addonApplicationHelper, addonManifest);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered before onCreate sets the instance, so connectivity events can
        // arrive while getInstance still returns null.
        context.registerReceiver(mConnectionReceiver, filter);
    }

    /**
     * Gets singleton instance
     */
    public static Application getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        sInstance = this;
    }

    @Override
    public void onApplicationModeChanged(ApplicationMode applicationMode) {
        if (ApplicationMode.CAR == applicationMode) {
            checkCarSettings();
        }
    }

    @Override
    public void onForegroundChanged(boolean hasForeground) {
    }

    public void sendConnectionChangeBroadcast() {
        Intent intent = new Intent("cz.quatano.android.oneapp.addonlib.CELLULAR_SETTINGS");
        // The state is read fresh from WhateverUtils.isConnected at send time; nothing from the
        // received system intent is passed along.
        intent.putExtra("connectionState", WhateverUtils.isConnected(this));
        // A local broadcast reaches only receivers registered with LocalBroadcastManager inside
        // this process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void checkCarSettings() {
        ApplicationMode carMode = ApplicationMode.CAR;
        getApplicationMode();
    }
}
