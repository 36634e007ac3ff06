package cz.quatano.android.oneapp.lib.service;

import android.os.Looper;

import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import replacements.SdpReplacement;
import replacements.SignInReplacement;

import static cz.quatano.android.oneapp.lib.server.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background sync of the addons' data (job 13): the scheduled job brings the data saved on the
 * server back after the app's data was cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class SyncJobServiceTest {

    private static final String SETTINGS_ADDON = "cz.quatano.android.oneapp.lib.addon.builtin.settings";

    @BeforeClass
    public static void startServers() throws Exception {
        ServerTestSupport.startServers();
    }

    @After
    public void cancel() {
        SyncJobService.cancelSyncJob(App.getInstance());
    }

    @Test
    public void scheduledSyncBringsDataBackAfterDataCleared() throws Exception {
        String userId = SignInReplacement.userIdOf("nora");
        ServerTestSupport.signIn("nora");
        AppSettings settings = new AppSettings();
        settings.setCurrencyAndCoefficient(Currency.PLN, 1.0);
        settings.setFirstTimeRun();
        waitFor("settings on the server", () -> !SdpReplacement.items(userId, SETTINGS_ADDON).isEmpty());

        ServerTestSupport.clearDataAndRestart();
        ServerTestSupport.signIn("nora");
        assertFalse(App.getInstance().getAuthorizationManager().getAppSettings().isComplete());

        assertTrue(SyncJobService.scheduleSyncJob(App.getInstance()));
        // the job runs at the start of its execution window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        waitFor("settings restored", () -> App.getInstance().getAuthorizationManager().getAppSettings().isComplete());

        assertEquals(Currency.PLN, App.getInstance().getAuthorizationManager().getAppSettings().getCurrency());
    }
}
