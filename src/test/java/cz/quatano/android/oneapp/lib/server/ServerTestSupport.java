package cz.quatano.android.oneapp.lib.server;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.server.skoda.Config;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthService;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthServiceClient;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthTokens;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.SsoOauthRequest;
import cz.quatano.android.oneapp.lib.utils.telemetry.TelemetryDataHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import replacements.Servers;

import retrofit2.Response;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the server part share: the replacements on 127.0.0.1, the user's part of a
 * sign-in (the sign-in page), waiting for background work, and a restart of the signed-in state
 * with cleared data.
 */
public final class ServerTestSupport {

    private ServerTestSupport() {
    }

    /** Call from @BeforeClass: the server addresses are read when the clients are built. */
    public static void startServers() throws IOException {
        Servers.start();
    }

    /** Runs the main looper until the condition holds (background work posts results to it). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Changed data is synced on threads of their own (AppSettings.onDataChanged,
     * AuthorizationManager.setAppSettings, a saved acceleration record). They are awaited: a forced
     * sync beside a running one runs at the same time (SyncJob.forceSynchronize), and one still
     * running when the data is cleared (which ends the process, and them with it) writes into the
     * restarted app's data.
     */
    public static void awaitSyncThreads(Set<Thread> before) throws InterruptedException {
        for (;;) {
            Thread running = null;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    running = thread;
                }
            }
            if (running == null) {
                return;
            }
            running.join(60000);
            assertFalse(running.getName() + " still syncing", running.isAlive());
        }
    }

    /**
     * The car telemetry's worker and its upload run outlive a test (each disconnect starts a run,
     * which reads the database). They are awaited, so that no run is still reading when the test's
     * databases are closed.
     */
    public static void awaitTelemetry() throws Exception {
        Field instance = TelemetryDataHandler.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        Handler worker = (Handler) instance.get(null);
        CountDownLatch handled = new CountDownLatch(1);
        if (worker == null || !worker.post(handled::countDown)) {
            return;
        }
        assertTrue("telemetry worker idle", handled.await(10, TimeUnit.SECONDS));
        Field upload = TelemetryDataHandler.class.getDeclaredField("mTelemetrySendingThread");
        upload.setAccessible(true);
        Thread running = (Thread) upload.get(worker);
        if (running != null) {
            running.join(60000);
            assertFalse("telemetry still uploading", running.isAlive());
        }
    }

    /**
     * The user's part on the sign-in page the web view shows: the page is submitted with the user
     * name, and the redirect it answers with is handed to the web view's client as the browser
     * would.
     *
     * @return the redirect URL
     */
    public static String submitSignInPage(WebView webView, String userName) throws Exception {
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue("sign-in page shown: " + page, page != null && page.contains("issuer/oidc/v1/authorize"));
        String redirect = signInPageRedirect(page, userName);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        return redirect;
    }

    public static String signInPageRedirect(String page, String userName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                page + "&username=" + URLEncoder.encode(userName, "UTF-8")).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            assertTrue("sign-in page redirects", connection.getResponseCode() == 302);
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Signs the user in without the login screens: the sign-in page's code is traded for tokens by
     * the app's OAuth client and stored as the login flow stores them.
     */
    public static OAuthTokens signIn(String userName) throws Exception {
        SsoOauthRequest request = new SsoOauthRequest();
        assertTrue(request.parseOauthResponse(signInPageRedirect(request.mLoginUri.toString(), userName)));
        Response<OAuthTokens> response = OAuthServiceClient.getInstance().getInitialTokens(
                OAuthService.GRANT_TYPE_INITIAL, Config.getClientId(), request.getCode(),
                SsoOauthRequest.OAUTH_REDIRECT_URI).execute();
        assertTrue(response.isSuccessful());
        OAuthTokens tokens = response.body();
        AuthorizationManager authorizationManager = App.getInstance().getAuthorizationManager();
        authorizationManager.setUserGuid(replacements.SignInReplacement.userIdOf(userName));
        authorizationManager.setApiToken(tokens.mAccessToken);
        authorizationManager.setRefreshToken(tokens.mRefreshToken);
        return tokens;
    }

    /** Revokes a token at the sign-in service through the app's client. */
    public static void revoke(String token, String tokenType) throws IOException {
        assertTrue(OAuthServiceClient.getInstance().revokeToken(token, tokenType).execute().isSuccessful());
    }

    /**
     * The app's data is cleared and the app starts again: every stored preference (sign-in,
     * settings, sync indexes) is gone and a new AuthorizationManager reads the empty store, as at
     * a process start.
     */
    public static void clearDataAndRestart() throws Exception {
        App app = App.getInstance();
        String[] preferences = new File(app.getDataDir(), "shared_prefs").list();
        if (preferences != null) {
            for (String file : preferences) {
                if (file.endsWith(".xml")) {
                    app.getSharedPreferences(file.substring(0, file.length() - 4), 0).edit().clear().commit();
                }
            }
        }
        restart();
    }

    /**
     * Complete settings as an earlier run of the app stored them (in the AuthorizationManager's
     * store, read again at the restart that follows): those of a new installation, but with the
     * other temperature unit. Nothing is synced yet.
     *
     * @return the stored temperature unit, which a new installation does not have
     */
    public static AppTemperatureUnit storeCompleteSettings() throws Exception {
        Gson gson = new Gson();
        AppSettings defaults = new AppSettings();
        AppTemperatureUnit temperature = defaults.getTemperature() == AppTemperatureUnit.CELSIUS
                ? AppTemperatureUnit.FAHRENHEIT : AppTemperatureUnit.CELSIUS;
        JsonObject settings = gson.toJsonTree(defaults).getAsJsonObject();
        settings.addProperty("mTemperature", temperature.name());
        settings.addProperty("mFirstTimeRun", System.currentTimeMillis());
        settings.addProperty("mLastTimeChange", System.currentTimeMillis());
        App.getInstance().getSharedPreferences("auth", 0).edit().putString("appSettings", settings.toString()).commit();
        restart();
        assertTrue(App.getInstance().getAuthorizationManager().getAppSettings().isComplete());
        return temperature;
    }

    private static void restart() throws Exception {
        App app = App.getInstance();
        Field field = App.class.getDeclaredField("mAuthorizationManager");
        field.setAccessible(true);
        field.set(app, new AuthorizationManager(app));
    }
}
