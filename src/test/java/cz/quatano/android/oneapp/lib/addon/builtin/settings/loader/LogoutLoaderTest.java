package cz.quatano.android.oneapp.lib.addon.builtin.settings.loader;

import android.content.Intent;

import cz.beldavik.oneapp.StartTest;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.activity.app.SplashActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.LogoutActivity;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthService;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthServiceClient;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthTokens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import replacements.SignInReplacement;

import static cz.quatano.android.oneapp.lib.server.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log out (job 17): the tokens are revoked at the sign-in service, the user's data is deleted and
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

    /** From the program's start: after the log out the app starts as new, and another user signs in. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void appStartsAsNewAfterLogout() throws Exception {
        Set<Thread> syncs = Thread.getAllStackTraces().keySet();
        StartTest.firstStart("olga");
        int addons = App.getInstance().getAddonManager().getInstalledAddons().length;
        ServerTestSupport.awaitSyncThreads(syncs);

        Robolectric.buildActivity(LogoutActivity.class).setup();
        waitFor("restart", () -> shadowOf(App.getInstance()).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(App.getInstance().getAuthorizationManager().isApiAuthorized());

        // the launcher runs the intro and the sign-in again, and the settings are the new user's
        StartTest.firstStart("paul");
        assertEquals(SignInReplacement.userIdOf("paul"), App.getInstance().getAuthorizationManager().getUserGuid());
        assertEquals(addons, App.getInstance().getAddonManager().getInstalledAddons().length);
    }
}
