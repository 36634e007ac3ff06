package com.solrafen.mlmediaplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Add-on application entry point. It also holds the provider that is currently playing, so the car
 * screen and the app card can read it.
 */
public class App extends AddonApplication {
    private static App sInstance;
    private static final String TAG = "APP";

    // Currently playing provider
    private ProviderViewActive mPlayingProvider;

    /**
     * Creates the addon application and sets up the default font.
     *
     * @param context base context
     * @param helper helper interface
     * @param manifest manifest protocol
     */
    @SuppressWarnings("unused")
    public App(@NonNull Context context, @NonNull AddonApplicationHelper helper, @NonNull AddonManifest manifest) {
        super(context, helper, manifest);
        // Stored before the font setup so getInstance works for screens and cards created later.
        // Each new App replaces the previous instance.
        sInstance = this;

        // set default font for calligraphy
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/SKODANext-Regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    /**
     * Return the last created instance of this class.
     *
     * @return Singleton instance
     */
    public static App getInstance() {
        // Null until the first App has been constructed.
        return sInstance;
    }

    @Override
    protected void onForegroundChanged(boolean foreground) {
        Log.d(TAG, String.format("OneApp application is on system %s", foreground ? "FOREGROUND" : "BACKGROUND"));
    }

    /**
     * @param appMode new application mode
     * @see ApplicationMode
     */
    @Override
    protected void onApplicationModeChanged(@NonNull ApplicationMode appMode) {
        switch (appMode) {
            case APP:
                Log.d(TAG, "Application mode changed to APP mode");
                break;

            case CAR:
                Log.d(TAG, "Application mode changed to CAR mode");
                break;
        }
    }

    /**
     * Get a provider which represents source of currently playing music.
     *
     * @return Provider view - source of music
     */
    public ProviderViewActive getNowPlayingProvider() {
        // Null when nothing is playing. The car screen then opens the launcher tab instead of the
        // player.
        return mPlayingProvider;
    }

    /**
     * Set current playing provider in application.
     *
     * @param playingProvider Provider which is the source of playing music
     */
    public void setPlayingProvider(ProviderViewActive playingProvider) {
        // Passing null clears the playing provider.
        mPlayingProvider = playingProvider;
    }
}
