package cz.quatano.android.oneapp.lib.addon.builtin;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.addon.AddonManager;

import java.io.IOException;
import java.lang.reflect.Field;

import replacements.Servers;

/**
 * The lib tests' application, started as at a process start:
 * - the server addresses point at the replacements before anything reads them (static clients
 *   keep the address they were built with for the whole test JVM);
 * - the built-in addons' manifests are static (one process has one App), so each keeps the addon
 *   application it built for the first App of the test JVM. They are cleared before each App
 *   installs them, so the built-in settings and signals addons belong to the App of the running
 *   test.
 */
public class BuiltinAddonsTestApp extends LibTestApp {

    @Override
    public void onCreate() {
        try {
            Servers.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            Field mandatory = AddonManager.class.getDeclaredField("MANDATORY_ADDONS");
            mandatory.setAccessible(true);
            Field application = AddonManifest.class.getDeclaredField("mAddonApplication");
            application.setAccessible(true);
            for (AddonManifest manifest : (AddonManifest[]) mandatory.get(null)) {
                application.set(manifest, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
