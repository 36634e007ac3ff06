package com.solrafen.mlmediaplayer;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.lib.App;

/**
 * Application of the media player tests: the platform start with its mandatory addons and the
 * media player addon. A non-debug build without a HockeyApp key.
 */
public class MediaTestApp extends App {

    @Override
    public void watchReferences(Object instance, @Nullable String referenceKey) {
    }

    @Override
    protected AddonManifest[] getAddons() {
        return new AddonManifest[] {
                new RockScoutManifest()
        };
    }

    @Nullable
    @Override
    public String getHockeyAppApiKey() {
        return null;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isHockeyAppAutoSend() {
        return false;
    }

    @Override
    public boolean isHockeyAppUpdateCheck() {
        return false;
    }
}
