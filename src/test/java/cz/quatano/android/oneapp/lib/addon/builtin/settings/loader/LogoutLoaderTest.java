package cz.quatano.android.oneapp.lib.addon.builtin.settings.loader;

import android.content.Intent;
import android.database.Cursor;

import cz.beldavik.oneapp.StartTest;

import cz.quatano.android.oneapp.addon.logbook.LogbookFixture;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.activity.app.SplashActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.LogoutActivity;
import cz.quatano.android.oneapp.lib.data.db.car.FavoriteLauncherEntry;
import cz.quatano.android.oneapp.lib.fragment.SkodaServerLoginErrorResolverFragment;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;
import cz.quatano.android.oneapp.lib.server.skoda.SkodaServerUtils;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthService;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthServiceClient;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthTokens;
import cz.quatano.android.oneapp.mycar.sync.CarSyncJob;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import replacements.SdpReplacement;
import replacements.SignInReplacement;

import static cz.quatano.android.oneapp.lib.server.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log out: the tokens are revoked at the sign-in service, the user's data is deleted and
 * the app starts again from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class LogoutLoaderTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ServerTestSupport.startServers();
    }

    @Test
    public void logoutRevokesTokensAndClearsUserData() throws Exception {
        OAuthTokens tokens = ServerTestSupport.signIn("petr");
        File userFile = new File(App.getInstance().getFilesDir(), "user-data");
        try (FileOutputStream out = new FileOutputStream(userFile)) {
            out.write(1);
        }

        Robolectric.buildActivity(LogoutActivity.class).setup();
        waitFor("user data cleared", () -> !userFile.exists());

        // the refresh token no longer works
        assertFalse(OAuthServiceClient.getInstance()
                .getRefreshedTokens(OAuthService.GRANT_TYPE_REFRESH, tokens.mRefreshToken)
                .execute().isSuccessful());
        // and the app starts again from its launcher
        Intent restart = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    /**
     * A sync racing the log out gets a 401 after it: with nobody signed in the re-login is refused
     * at once, and no re-login screen is put on the activity in front.
     */
    @Test
    public void reLoginAfterLogoutIsRefusedAtOnce() throws Exception {
        ServerTestSupport.signIn("rita");
        LogoutActivity front = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        waitFor("restart", () -> shadowOf(App.getInstance()).peekNextStartedActivity() != null);

        // a sync's 401 asks from the sync's thread, and the login starts on the main thread once the
        // sync waits for it; the bounded wait fails the test instead of hanging it
        FutureTask<Boolean> login = new FutureTask<>(() ->
                SkodaServerUtils.showLogin().timeout(5, TimeUnit.SECONDS).toBlocking().first());
        Thread sync = new Thread(login, "sync");
        sync.start();
        while (sync.isAlive() && sync.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        waitFor("answer", login::isDone);
        assertFalse(login.get());
        assertNull(front.getSupportFragmentManager().findFragmentByTag(SkodaServerLoginErrorResolverFragment.TAG));
    }

    /**
     * From the program's start: after the log out the app starts as new, and another user signs in;
     * the previous user's car is neither in his car list nor synced to his store.
     */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void appStartsAsNewAfterLogout() throws Exception {
        Set<Thread> syncs = Thread.getAllStackTraces().keySet();
        StartTest.firstStart("olga");
        int addons = App.getInstance().getAddonManager().getInstalledAddons().length;
        ServerTestSupport.awaitSyncThreads(syncs);
        new LogbookFixture(App.getInstance()).car(LogbookFixture.VIN, "Olga's Octavia", CarEntity.Status.SELECTED);

        Robolectric.buildActivity(LogoutActivity.class).setup();
        waitFor("restart", () -> shadowOf(App.getInstance()).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(App.getInstance().getAuthorizationManager().isApiAuthorized());

        // the launcher runs the intro and the sign-in again, and the settings are the new user's
        syncs = Thread.getAllStackTraces().keySet();
        StartTest.firstStart("paul");
        assertEquals(SignInReplacement.userIdOf("paul"), App.getInstance().getAuthorizationManager().getUserGuid());
        assertEquals(addons, App.getInstance().getAddonManager().getInstalledAddons().length);
        ServerTestSupport.awaitSyncThreads(syncs);

        new LogbookFixture(App.getInstance()).car(LogbookFixture.OTHER_VIN, "Paul's Superb", CarEntity.Status.SELECTED);
        try (Cursor cars = App.getInstance().getContentResolver().query(CarEntity.CONTENT_URI, new String[] {"vin"},
                "status <> ?", new String[] {CarEntity.Status.DELETED.name()}, null)) {
            assertEquals(1, cars.getCount());
            assertTrue(cars.moveToFirst());
            assertEquals(LogbookFixture.OTHER_VIN, cars.getString(0));
        }
        // the car launcher keeps the default favourites of a fresh install
        try (Cursor favorites = App.getInstance().getContentResolver().query(FavoriteLauncherEntry.CONTENT_URI,
                null, null, null, null)) {
            assertEquals(FavoriteLauncherEntry.FAVORITES_COUNT, favorites.getCount());
        }
        cz.quatano.android.oneapp.mycar.Application mycar = cz.quatano.android.oneapp.mycar.Application.getInstance();
        assertTrue(new CarSyncJob().forceSynchronize(mycar, true).isSuccessful());
        String stored = SdpReplacement.items(SignInReplacement.userIdOf("paul"), mycar.getManifest().getAddonId())
                .values().toString();
        assertTrue(stored, stored.contains(LogbookFixture.OTHER_VIN));
        assertFalse(stored, stored.contains(LogbookFixture.VIN));
    }
}
