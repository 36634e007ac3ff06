/*
 * Checks the Sync app screen of the fake MIB. A signed-in user with complete local settings opens
 * it in a DrawerActivity and presses its button. The test waits for the synDialog fragment to
 * appear and then vanish. Afterwards the server side in SdpReplacement must hold the settings
 * addon's data for that user.
 */
package dev.addon.fakemib;

import static cz.quatano.android.oneapp.lib.server.ServerTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import dev.addon.R;
import dev.addon.fakemib.screen.app.Sync;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacements.SdpReplacement;
import replacements.SignInReplacement;

/**
 * The fake MIB's Sync app screen: all addons' sync jobs run by hand, behind a progress dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DevAddonsTestApp.class)
public class SyncScreenJobsTest {

    /**
     * The addon id under which SdpReplacement holds the settings addon's data.
     */
    private static final String SETTINGS_ADDON = "cz.quatano.android.oneapp.lib.addon.builtin.settings";

    /**
     * The servers start once for the class, before any sign-in.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        ServerTestSupport.startServers();
    }

    /** The Sync button runs every sync job; the dialog closes when they are done. */
    @Test
    public void syncButtonRunsAllSyncJobsBehindAProgressDialog() throws Exception {
        String userId = SignInReplacement.userIdOf("sync-user");
        ServerTestSupport.signIn("sync-user");
        ServerTestSupport.storeCompleteSettings();
        // Nothing is on the server before the click, so the later assertions can pass only because
        // of the sync.
        assertNull(SdpReplacement.settings(userId, SETTINGS_ADDON));

        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class,
                DrawerActivity.createDrawerActivityAddonScreenIntent(App.getInstance(), Sync.class.getName(), null))
                .setup().get();
        // Waiting first means the click happens only once the addon screen has put its button into
        // the drawer.
        waitFor("sync screen", () -> drawer.findViewById(R.id.button) != null);
        drawer.findViewById(R.id.button).performClick();
        // Seeing the dialog appear first shows that the later null lookup means it closed, not
        // that it never opened.
        waitFor("progress dialog", () -> drawer.getSupportFragmentManager().findFragmentByTag("synDialog") != null);

        waitFor("dialog closed after the sync", () -> drawer.getSupportFragmentManager().findFragmentByTag("synDialog") == null);
        // the settings addon's job has sent the local settings to the server
        assertNotNull(SdpReplacement.settings(userId, SETTINGS_ADDON));
        assertTrue(!SdpReplacement.items(userId, SETTINGS_ADDON).isEmpty());
    }
}
