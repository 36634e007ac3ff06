package cz.quatano.android.oneapp.lib.activity.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.fragment.app.login.AppSettingsLoadingFragment;
import cz.quatano.android.oneapp.lib.fragment.app.login.DisclaimerFragment;
import cz.quatano.android.oneapp.lib.fragment.app.login.MandatorySettingsFragment;
import cz.quatano.android.oneapp.lib.server.AuthorizationManager;
import cz.quatano.android.oneapp.lib.server.skoda.sso.JsLoginCallback;
import cz.quatano.android.oneapp.lib.server.skoda.sso.SkodaSsoWebView;

/**
 * Login flow of the application: the SSO page ({@link SkodaSsoWebView}, OAuth), then the
 * disclaimer, then the settings saved on the server are loaded and, when they are not complete,
 * the mandatory settings are asked for. The result is {@link #RESULT_OK} once the user is signed
 * in and the settings are complete, {@link #RESULT_CANCELED} when the user leaves the flow.
 */
public class LoginActivity extends AppBaseActivity implements JsLoginCallback.OnAuthorizationListener,
        DisclaimerFragment.DisclaimerSubmitListener, AppSettingsLoadingFragment.SettingsLoadListener,
        MandatorySettingsFragment.MandatorySettingsListener
{
    private SkodaSsoWebView mWebView;
    private View mFragmentContainer;

    @NonNull
    public static Intent getLoginActivityIntent(@NonNull Context context)
    {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_login);

        // cancelled until the whole flow is finished
        setResult(RESULT_CANCELED);

        mFragmentContainer = findViewById(R.id.fragment_container);
        mWebView = (SkodaSsoWebView) findViewById(R.id.webview);
        mWebView.onCreate((ProgressBar) findViewById(R.id.progress), this, true);

        // After recreation a restored flow fragment stays on top of the page.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null)
        {
            showFlowFragments(true);
        }
        else
        {
            showFlowFragments(false);
            mWebView.loadLoginUrl();
        }
    }

    private void showFlowFragments(boolean show)
    {
        mFragmentContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        mWebView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showFlowFragment(@NonNull Fragment fragment)
    {
        showFlowFragments(true);
        replaceFragments(new int[]{R.id.fragment_container}, new Fragment[]{fragment}, null, false, null);
    }

    @Override
    public void onBackPressed()
    {
        if (!onBackPressedFragments())
        {
            if (mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack())
            {
                mWebView.goBack();
            }
            else
            {
                cancelLogin();
            }
        }
    }

    //############################################################
    //## SSO page
    //############################################################

    @Override
    public void onSaveLogin(String userId, String accessToken, @Nullable String refreshToken)
    {
        AuthorizationManager authorizationManager = App.getInstance().getAuthorizationManager();
        authorizationManager.setUserGuid(userId);
        authorizationManager.setApiToken(accessToken);
        authorizationManager.setRefreshToken(refreshToken);

        if (authorizationManager.isApiAuthorized())
        {
            mWebView.clearCahes();
            showFlowFragment(new DisclaimerFragment());
        }
        else
        {
            onNotAuthorized();
        }
    }

    @Override
    public void onNotAuthorized()
    {
        // The page is offered again.
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
        showFlowFragments(false);
        mWebView.loadLoginUrl();
    }

    //############################################################
    //## Flow fragments
    //############################################################

    @Override
    public void onUserAgreed()
    {
        showFlowFragment(new AppSettingsLoadingFragment());
    }

    @Override
    public void onSettingsLoaded(AppSettings settings)
    {
        // Settings restored from the server end the flow, otherwise the user completes them.
        if (settings.isComplete())
        {
            onSettingsSet(settings);
        }
        else
        {
            showFlowFragment(MandatorySettingsFragment.getInstance(settings));
        }
    }

    @Override
    public void onSettingsSet(@Nullable AppSettings settings)
    {
        if (settings != null && settings.isComplete())
        {
            App.getInstance().getAuthorizationManager().setAppSettings(settings);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void cancelLogin()
    {
        setResult(RESULT_CANCELED);
        finish();
    }
}
