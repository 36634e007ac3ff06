/*
 * A single test signs a user in, stores complete settings that differ from the defaults in the
 * temperature unit, and schedules the sync job. It then moves the main looper's clock forward an
 * hour at a time. Before WiFi the server replacement holds no settings; on WiFi it gets them; and
 * after the data is cleared and the user signs in again, the settings are complete and have the
 * stored unit.
 */
package cz.quatano.android.oneapp.lib.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import replacements.SdpReplacement;
import replacements.SignInReplacement;

import static cz.quatano.android.oneapp.lib.server.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background sync of the addons' data: the scheduled job runs on an unmetered network,
 * sends the local data to the server and brings it back after the app's data was cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class SyncJobServiceTest {

    /**
     * Package id under which the server replacement keeps the settings addon's items and settings.
     */
    private static final String SETTINGS_ADDON = "cz.quatano.android.oneapp.lib.addon.builtin.settings";

    @BeforeClass
    public static void startServers() throws Exception {
        ServerTestSupport.startServers();
    }

    /**
     * The job is cancelled after each test so that it cannot run later, and the telemetry work is
     * awaited before the databases close.
     */
    @After
    public void cancel() throws Exception {
        SyncJobService.cancelSyncJob(App.getInstance());
        ServerTestSupport.awaitTelemetry();
    }

    @Test
    public void scheduledSyncRunsOnUnmeteredNetworkBothWays() throws Exception {
        // The same name maps to the id under which the server replacement stores this user's data.
        String userId = SignInReplacement.userIdOf("nora");
        ServerTestSupport.signIn("nora");
        // The non-default unit lets the last assertion show that the restored settings came from
        // the server and not from the defaults.
        AppTemperatureUnit temperature = ServerTestSupport.storeCompleteSettings();
        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(SyncJobService.scheduleSyncJob(App.getInstance()));

        // on mobile data the job waits
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // No settings are on the server while the network has not been switched to WiFi.
        assertNull(SdpReplacement.settings(userId, SETTINGS_ADDON));

        // on WiFi it runs: the local data goes up ...
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // The upload finishes in the background, so the test polls until both the items and the
        // settings are on the server.
        waitFor("settings on the server", () -> !SdpReplacement.items(userId, SETTINGS_ADDON).isEmpty()
                && SdpReplacement.settings(userId, SETTINGS_ADDON) != null);

        // ... and after the app's data is cleared, the next run brings it back
        ServerTestSupport.clearDataAndRestart();
        // The clear removed the stored tokens, so the user has to sign in again before the job can
        // sync.
        ServerTestSupport.signIn("nora");
        // The local settings really are gone before the next run.
        assertFalse(App.getInstance().getAuthorizationManager().getAppSettings().isComplete());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        waitFor("settings restored", () -> App.getInstance().getAuthorizationManager().getAppSettings().isComplete());
        // Matches the non-default unit stored before the clear, so the value came back through the
        // sync.
        assertEquals(temperature, App.getInstance().getAuthorizationManager().getAppSettings().getTemperature());
    }
}
