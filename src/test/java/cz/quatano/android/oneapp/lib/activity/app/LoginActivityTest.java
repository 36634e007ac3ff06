/*
 * Runs LoginActivity through its fragments against servers started once for the class.
 * signInAndAgree submits the sign-in page in the web view for a user name and accepts the
 * disclaimer; from there the flow asks for mandatory settings when none are stored for the user,
 * restores them when they are, and shows an error when the SdpReplacement store is unavailable.
 * Tests poll with waitFor for the next fragment in fragment_container, idle the main looper after
 * clicks, and read the outcome from the activity's result code and the AuthorizationManager.
 */
package cz.quatano.android.oneapp.lib.activity.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.SettingsAddonSyncJob;
import cz.quatano.android.oneapp.lib.fragment.app.login.AppSettingsLoadingFragment;
import cz.quatano.android.oneapp.lib.fragment.app.login.DisclaimerFragment;
import cz.quatano.android.oneapp.lib.fragment.app.login.MandatorySettingsFragment;
import cz.quatano.android.oneapp.lib.server.AuthorizationManager;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;
import cz.quatano.android.oneapp.lib.server.skoda.sso.SkodaSsoWebView;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.AccessTokenPayload;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.SsoOauthRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacements.SdpReplacement;
import replacements.SignInReplacement;

import static cz.quatano.android.oneapp.lib.server.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login flow: the SSO page against the sign-in stand-in, the disclaimer, the
 * settings loaded from the SDP store and the mandatory settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class LoginActivityTest {

    /**
     * Addon id under which the settings are kept per user in SdpReplacement.
     */
    private static final String SETTINGS_ADDON = "cz.quatano.android.oneapp.lib.addon.builtin.settings";

    @BeforeClass
    public static void startServers() throws Exception {
        // The servers and their stored data are shared by all tests of the class, so each test
        // signs in under its own user name.
        ServerTestSupport.startServers();
    }

    private static Fragment flowFragment(Activity activity) {
        // The current step of the flow is whatever fragment sits in fragment_container.
        return ((LoginActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the page and the disclaimer of the flow for the user. */
    private static ActivityController<LoginActivity> signInAndAgree(String userName) throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        // Idling runs the tasks the activity posted at start before the page is used.
        shadowOf(activity.getMainLooper()).idle();

        SkodaSsoWebView webView = activity.findViewById(R.id.webview);
        ServerTestSupport.submitSignInPage(webView, userName);
        // The disclaimer fragment appearing marks that the submitted sign-in has completed.
        waitFor("disclaimer", () -> flowFragment(activity) instanceof DisclaimerFragment);

        flowFragment(activity).getView().findViewById(R.id.btn_submit).performClick();
        shadowOf(activity.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void linkToAnotherSiteOpensInTheBrowser() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        SkodaSsoWebView webView = activity.findViewById(R.id.webview);
        String page = shadowOf(webView).getLastLoadedUrl();

        String link = "https://www.vendor.example/privacy";
        // The web view client is called directly with an outside link; the page must stay and the
        // link go to an ACTION_VIEW intent.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);

        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }

    @Test
    public void signInAgreeAndSetMandatorySettings() throws Exception {
        // The id the sign-in server gives this user, to compare with what the app stores.
        String userId = SignInReplacement.userIdOf("alice");
        ActivityController<LoginActivity> controller = signInAndAgree("alice");
        LoginActivity activity = controller.get();

        // signed in: the verified access token belongs to the user whose id is stored
        AuthorizationManager authorization = App.getInstance().getAuthorizationManager();
        assertEquals(userId, authorization.getUserGuid());
        assertFalse(authorization.getRefreshToken().isEmpty());
        // The access token is decoded with SsoOauthRequest.parseToken so its user id can be
        // compared with the stored GUID.
        AccessTokenPayload payload = SsoOauthRequest.parseToken(authorization.getApiToken(), AccessTokenPayload.class);
        assertEquals(userId, payload.getUserId());

        // nothing saved on the server yet: the mandatory settings are asked for
        waitFor("mandatory settings", () -> flowFragment(activity) instanceof MandatorySettingsFragment);
        flowFragment(activity).getView().findViewById(R.id.btn_set).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Setting the values opens a confirmation dialog, accepted with its positive button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();

        // Finishing with RESULT_OK and full authorization marks the end of the flow.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(authorization.isFullyAuthorized());
        // and the settings are synced to the user's store
        waitFor("settings on the server", () -> !SdpReplacement.items(userId, SETTINGS_ADDON).isEmpty());
    }

    @Test
    public void settingsSavedOnServerAreRestoredAtSignIn() throws Exception {
        String userId = SignInReplacement.userIdOf("frank");
        // An earlier installation saved the user's settings on the server ...
        ServerTestSupport.signIn("frank");
        AppTemperatureUnit temperature = ServerTestSupport.storeCompleteSettings();
        // Synchronizing uploads the settings stored locally for this user; true means it
        // succeeded, and the check below confirms the store holds them.
        assertTrue(new SettingsAddonSyncJob().forceSynchronize(true));
        assertNotNull(SdpReplacement.settings(userId, SETTINGS_ADDON));

        // ... the app's data is cleared, and signing in again brings them back.
        ServerTestSupport.clearDataAndRestart();
        // After clearing, the local settings are incomplete, so completeness afterwards can only
        // come from the server.
        assertFalse(App.getInstance().getAuthorizationManager().getAppSettings().isComplete());
        ActivityController<LoginActivity> controller = signInAndAgree("frank");
        LoginActivity activity = controller.get();
        // No mandatory settings step is expected here; the flow is polled until it finishes on its
        // own.
        waitFor("flow finished", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AppSettings restored = App.getInstance().getAuthorizationManager().getAppSettings();
        assertTrue(restored.isComplete());
        assertEquals(temperature, restored.getTemperature());
    }

    @Test
    public void serverDownShowsErrorAndLeavesFlow() throws Exception {
        // The store refuses requests; the finally block makes it available again, since the other
        // tests share this static state.
        SdpReplacement.setAvailable(false);
        try {
            ActivityController<LoginActivity> controller = signInAndAgree("gina");
            LoginActivity activity = controller.get();
            waitFor("settings loading", () -> flowFragment(activity) instanceof AppSettingsLoadingFragment);
            View view = flowFragment(activity).getView();
            // The OK button becomes visible once loading the settings has failed.
            waitFor("error shown", () -> view.findViewById(R.id.btn_ok).getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.settings_load_error),
                    ((TextView) view.findViewById(R.id.txt_message)).getText().toString());

            view.findViewById(R.id.btn_ok).performClick();
            assertTrue(activity.isFinishing());
            // Leaving through OK cancels the flow instead of completing it.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        } finally {
            SdpReplacement.setAvailable(true);
        }
    }
}
