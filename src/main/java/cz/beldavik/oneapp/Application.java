/*
 * Sets up the host application: it picks a Timber logging tree by build type, installs LeakCanary
 * and keeps its RefWatcher for later reference watching, then hands over to the base class. It
 * supplies the full addon list by joining the base class's addons, a fixed set of manifests and
 * those from AddonItems. It exposes build constants as the debug and crash-reporting settings.
 */
package cz.beldavik.oneapp;

import addons.AddonItems;

import android.content.Context;
import android.support.annotation.Nullable;

import com.solrafen.mlmediaplayer.RockScoutManifest;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import config.LogTree;
import config.ProjectApp;

import cz.quatano.android.oneapp.addon.calendar.CalendarManifest;
import cz.quatano.android.oneapp.addon.sygic.SygicManifest;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.tools.utils.ArrayUtils;

import timber.log.Timber;

public class Application extends ProjectApp {

    /**
     * Set in onCreate; watchReferences dereferences it, so any call made before onCreate would
     * fail with a NullPointerException.
     */
    private RefWatcher mRefWatcher;

    @Override
    public void onCreate() {
        // Debug builds get Timber's DebugTree, all other builds the project's LogTree.
        if (BuildConfig.DEBUG) {
            Timber.plant(new Timber.DebugTree());
        } else {
            Timber.plant(new LogTree());
        }

        // LeakCanary.install returns the watcher that watchReferences later uses.
        mRefWatcher = LeakCanary.install(this);

        // Now we have all project Timber trees planted, call super.
        super.onCreate();
    }

    /**
     * Joins three sources: the base class addons, the manifests listed inline here, and
     * AddonItems.MANIFESTS. A new instance of each inline manifest is made on every call.
     */
    @Override
    public AddonManifest[] getAddons() {
        // Let's create list of addons + Platform addons
        return ArrayUtils.concatArrays(super.getAddons(), new AddonManifest[] {
                // My car
                new cz.quatano.android.oneapp.mycar.AddonManifest(),
                // Drive addon
                new cz.quatano.android.oneapp.addon.drive.AddonManifest(),
                // LogBook
                new cz.quatano.android.oneapp.addon.logbook.AddonManifest(),
                // Other widgets
                new cz.quatano.android.oneapp.addon.otherwidgets.AddonManifest(),
                // Weather
                new cz.quatano.oneapp.weather.AddonManifest(),
                // POI
                new cz.quatano.android.oneapp.poi.AddonManifest(),
                // Acceleration
                new cz.quatano.android.oneapp.addon.acceleration.AddonManifest(),
                //CleverTanken
                new cz.beldavik.oneapp.clevertanken.CleverTankenAddonManifest(),
                //Widget Boxes
                new cz.quatano.android.oneapp.addon.widgets.AddonManifest(),
                //Settings addon
                new cz.quatano.android.oneapp.addon.settings.AddonManifest(),
                //RockScout
                new RockScoutManifest(),
                //Calendar
                new CalendarManifest(),
                //Sygic
                new SygicManifest()

        }, AddonItems.MANIFESTS);
    }

    @Override
    public void watchReferences(final Object watchedReference, @Nullable final String referenceName) {
        // A null name is turned into an empty string before the object is handed to the watcher.
        mRefWatcher.watch(watchedReference, referenceName == null ? "" : referenceName);
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
    }

    @Nullable
    @Override
    public String getHockeyAppApiKey() {
        return BuildConfig.HA_API_KEY;
    }

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    public boolean isHockeyAppAutoSend() {
        return BuildConfig.HA_AUTOSEND;
    }
}
