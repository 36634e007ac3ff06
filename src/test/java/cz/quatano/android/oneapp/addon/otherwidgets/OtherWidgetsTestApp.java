package cz.quatano.android.oneapp.addon.otherwidgets;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.calendar.CalendarManifest;
import cz.quatano.android.oneapp.addon.sygic.SygicManifest;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.lib.App;

/**
 * Application of the job tests of the other widgets, the Android Auto widget dashboard, the
 * calendar and Sygic: the platform with its mandatory addons and these four addons, installed by the
 * platform in the program's order as at the program's start. A non-debug build without a HockeyApp
 * key.
 */
public class OtherWidgetsTestApp extends App {

    @Override
    public void watchReferences(Object instance, @Nullable String referenceKey) {
    }

    @Override
    protected AddonManifest[] getAddons() {
        return new AddonManifest[] {
                new cz.quatano.android.oneapp.addon.otherwidgets.AddonManifest(),
                new cz.quatano.android.oneapp.addon.widgets.AddonManifest(),
                new CalendarManifest(),
                new SygicManifest()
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
