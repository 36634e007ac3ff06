/*
 * Checks that an AddonManifest hands out one AddonApplication and that the application passes
 * requests to its host helper. The test's Manifest builds an anonymous AddonApplication whose mode
 * and foreground hooks write to the RecordingHost. RecordingHost logs server-client requests with
 * the addon id it receives. The expected log follows the order of the calls on the application.
 */
package cz.quatano.android.oneapp.addonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.mirrorlink.lib.MirrorLinkApplicationContext;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.addonlib.tools.server.ServerDataClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddonApplicationTest {

    @Test
    public void addonGetsOneApplicationThatAsksTheHostUnderItsOwnId() {
        RecordingHost host = new RecordingHost();
        Manifest manifest = new Manifest();

        // The first call builds the application through createAddonApplication, with the recording
        // host as helper.
        AddonApplication application = manifest.getAddonApplication(RuntimeEnvironment.getApplication(), host);
        application.getServerDataClient();
        // The hooks log state read back through getters, so the log also shows the new mode and
        // foreground flag are stored before each hook runs.
        application.applicationModeChanged(ApplicationMode.CAR);
        application.foregroundChanged(true);

        // A second call, even with a null helper, must return the same instance; the helper is
        // only needed when the application is first built.
        assertSame(application, manifest.getAddonApplication(RuntimeEnvironment.getApplication(), null));
        // The context passed in becomes the application's base context.
        assertSame(RuntimeEnvironment.getApplication(), application.getBaseContext());
        // Expected log: "server …" carries the manifest's addon id, not a caller-chosen one.
        assertEquals(List.of("server cz.example.addon", "mode CAR", "foreground true"), host.mCalls);
    }

    private static final class Manifest extends AddonManifest {
        @NonNull
        @Override
        protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper) {
            // The helper is cast so the hooks can write into the same log the test checks.
            RecordingHost host = (RecordingHost) helper;
            return new AddonApplication(context, helper, this) {
                @Override
                protected void onForegroundChanged(boolean foreground) {
                    host.mCalls.add("foreground " + isForeground());
                }

                @Override
                protected void onApplicationModeChanged(@NonNull ApplicationMode mode) {
                    host.mCalls.add("mode " + getApplicationMode());
                }
            };
        }

        @Override
        public String getAddonId() {
            // The id the application passes to getServerDataClient.
            return "cz.example.addon";
        }

        @Override
        public ComponentName[] getAddonComponents(Context context) {
            return null;
        }
    }

    /**
     * Host side of the addon API that only records what the addon asked for.
     */
    private static final class RecordingHost implements AddonApplication.AddonApplicationHelper {
        /**
         * Log of host calls in the order they arrived; the test compares it as a whole list.
         */
        final List<String> mCalls = new ArrayList<>();

        @Override
        public void startScreen(Intent intent) {
        }

        /**
         * The remaining helper methods do nothing and return null, false or zero, so calling any
         * of them adds nothing to mCalls.
         */
        @Override
        public MibClient getMibDataClient() {
            return null;
        }

        @Override
        public ServerDataClient getServerDataClient(String addonId) {
            // Records which addon id asked for a server client, then returns no client.
            mCalls.add("server " + addonId);
            return null;
        }

        @Override
        public MirrorLinkApplicationContext getMirrorLinkApplicationContext() {
            return null;
        }

        @Override
        public boolean showFullscreenDialog(@NonNull Class<? extends AddonFullscreenDialog> dialogClass, @Nullable Bundle extras, @Nullable String tag) {
            return false;
        }

        @Override
        public void requestPermissions(@NonNull String[] permissions, @Nullable String errorMessage, int requestCode, ActivityCompat.OnRequestPermissionsResultCallback callback) {
        }

        @Override
        public AppUnitEnum getUnits() {
            return null;
        }

        @Override
        public AppTemperatureUnit getTemperatureUnits() {
            return null;
        }

        @Override
        public Currency getCurrency() {
            return null;
        }

        @Override
        public long getApplicationFirstStartTime() {
            return 0;
        }

        @Override
        public void onError(@Nullable Throwable throwable, String msg, Object... params) {
        }

        @Override
        public boolean runSyncJobs(boolean force) {
            return false;
        }

        @Override
        public boolean isCellularAllowed() {
            return false;
        }

        @Override
        public boolean showFullscreenFragment(@NonNull Fragment fragment, @Nullable String tag) {
            return false;
        }

        @Override
        public boolean hideFullscreenFragment(@Nullable Fragment fragment) {
            return false;
        }

        @Nullable
        @Override
        public Fragment findFullscreenFragment(@Nullable String tag) {
            return null;
        }
    }
}
