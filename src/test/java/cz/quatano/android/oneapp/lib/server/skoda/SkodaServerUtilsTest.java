/*
 * Each test signs a user in against the local replacement servers, revokes the access token, and
 * then fetches an addon's settings through the app's client, so the fetch is refused at first. The
 * tests then check what follows: new tokens and an empty answer, a call that completes, or, once
 * the refresh token is removed, a login screen in a host activity that is driven through the
 * sign-in page. The private await and the shared waitFor turn the main looper until a result
 * arrives, because results are posted to that looper.
 */
package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.fragment.SkodaServerLoginErrorResolverFragment;
import cz.quatano.android.oneapp.lib.fragment.app.login.DisclaimerTermsActivity;
import cz.quatano.android.oneapp.lib.server.AuthorizationManager;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;
import cz.quatano.android.oneapp.lib.server.skoda.sso.SkodaSsoWebView;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthService;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthTokens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

import static cz.quatano.android.oneapp.lib.server.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * What a 401 of the maker's servers leads to: a silent token refresh,
 * else the re-login screen, after which the call is repeated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class SkodaServerUtilsTest {

    /**
     * Addon id whose settings are fetched; the first test expects an empty JSON object back for
     * it, since nothing is stored under it.
     */
    private static final String ADDON = "cz.quatano.android.oneapp.test.addon";

    /**
     * The servers must run before any client is built, so they are started once for the whole
     * class.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        ServerTestSupport.startServers();
    }

    /** Subscribes off the main thread and runs the main looper until the value arrives. */
    private static <T> T await(Observable<T> observable) throws Exception {
        // The value stays null when the observable fails, because the error handler only sets
        // done; a caller cannot tell an error from a null value.
        AtomicReference<T> value = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        observable.subscribe(v -> {
            value.set(v);
            done.set(true);
        }, e -> done.set(true));
        // Either handler ends the wait; waitFor fails the test after 30 seconds if neither runs.
        waitFor("answer", done::get);
        return value.get();
    }

    @Test
    public void refusedTokenIsRefreshedSilentlyAndCallRepeated() throws Exception {
        // Sign-in stores both tokens; only the access token is revoked, so the stored refresh
        // token is still valid.
        OAuthTokens tokens = ServerTestSupport.signIn("jane");
        ServerTestSupport.revoke(tokens.mAccessToken, OAuthService.TOKEN_TYPE_ACCESS);

        JsonObject settings = await(App.getInstance().getSdpAddonServerClient().getSdpAddon(false, ADDON));

        // nothing stored yet: the repeated call got the 404 answer
        assertNotNull(settings);
        // Zero members means the call was repeated and answered, not left with the refused first
        // answer.
        assertEquals(0, settings.size());
        AuthorizationManager authorization = App.getInstance().getAuthorizationManager();
        // Both tokens differ from those issued at sign-in, so the refresh replaced them in the
        // AuthorizationManager.
        assertNotEquals(tokens.mAccessToken, authorization.getApiToken());
        assertNotEquals(tokens.mRefreshToken, authorization.getRefreshToken());
    }

    /** The call that got the 401 ends after the silent refresh, so a blocking wait on it returns. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void callRepeatedAfterSilentRefreshCompletes() throws Exception {
        // This test runs under a different application class; sign-in and revoke are done in one
        // step.
        ServerTestSupport.revoke(ServerTestSupport.signIn("ivan").mAccessToken, OAuthService.TOKEN_TYPE_ACCESS);

        AtomicBoolean completed = new AtomicBoolean();
        // Only the completion callback counts, so the test passes only if the stream completes,
        // not if it ends with an error.
        App.getInstance().getSdpAddonServerClient().getSdpAddon(false, ADDON)
                .subscribe(v -> { }, e -> { }, () -> completed.set(true));

        waitFor("completion", completed::get);
    }

    @Test
    public void withoutRefreshTokenTheUserSignsInAgain() throws Exception {
        // The host is built before sign-in so that its fragment manager can hold the login screen,
        // which loginScreen finds by tag.
        DisclaimerTermsActivity host = Robolectric.buildActivity(DisclaimerTermsActivity.class).setup().get();
        ServerTestSupport.signIn("kate");
        AuthorizationManager authorization = App.getInstance().getAuthorizationManager();
        String refusedToken = authorization.getApiToken();
        ServerTestSupport.revoke(refusedToken, OAuthService.TOKEN_TYPE_ACCESS);
        // With no refresh token a silent refresh is not possible, so the login screen is the only
        // way on.
        authorization.setRefreshToken(null);

        AtomicReference<JsonObject> value = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        App.getInstance().getSdpAddonServerClient().getSdpAddon(false, ADDON).subscribe(v -> {
            value.set(v);
            done.set(true);
        }, e -> done.set(true));

        // The web view is looked up in the fragment's view, so the wait needs both the fragment
        // and its view.
        waitFor("re-login screen", () -> loginScreen(host) != null && loginScreen(host).getView() != null);
        SkodaSsoWebView webView = loginScreen(host).getView().findViewById(R.id.webview);
        // The same user signs in again, so the new tokens belong to the account that was already
        // signed in.
        ServerTestSupport.submitSignInPage(webView, "kate");
        waitFor("repeated call", done::get);

        assertNotNull(value.get());
        assertNotEquals(refusedToken, authorization.getApiToken());
        assertNotNull(authorization.getRefreshToken());
        // Once the call has been repeated, no login screen is attached under its tag.
        assertNull(loginScreen(host));
    }

    @Test
    public void reLoginOfAnotherUserIsRefused() throws Exception {
        DisclaimerTermsActivity host = Robolectric.buildActivity(DisclaimerTermsActivity.class).setup().get();
        ServerTestSupport.signIn("lena");
        AuthorizationManager authorization = App.getInstance().getAuthorizationManager();
        String refusedToken = authorization.getApiToken();
        ServerTestSupport.revoke(refusedToken, OAuthService.TOKEN_TYPE_ACCESS);
        authorization.setRefreshToken(null);

        AtomicReference<JsonObject> value = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        App.getInstance().getSdpAddonServerClient().getSdpAddon(false, ADDON).subscribe(v -> {
            value.set(v);
            done.set(true);
        }, e -> done.set(true));

        waitFor("re-login screen", () -> loginScreen(host) != null && loginScreen(host).getView() != null);
        SkodaSsoWebView webView = loginScreen(host).getView().findViewById(R.id.webview);
        // A different user signs in on the login screen of the signed-in account.
        ServerTestSupport.submitSignInPage(webView, "mike");
        waitFor("answer", done::get);

        // No value reached the subscriber, the refused token is still stored and the user id is
        // not that of the other user.
        assertNull(value.get());
        assertEquals(refusedToken, authorization.getApiToken());
        assertFalse(authorization.getUserGuid().equals(replacements.SignInReplacement.userIdOf("mike")));
    }

    /**
     * Returns null when no fragment with that tag is attached to the host.
     */
    private static Fragment loginScreen(DisclaimerTermsActivity host) {
        return host.getSupportFragmentManager().findFragmentByTag(SkodaServerLoginErrorResolverFragment.TAG);
    }
}
