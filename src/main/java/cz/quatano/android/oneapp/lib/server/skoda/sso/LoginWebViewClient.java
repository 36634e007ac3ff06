/*
 * Drives the sign-in page in one of two modes chosen by the constructor. Legacy mode waits for an
 * expected page to finish loading and then runs page script that fetches a token and reports it
 * through the oneappJS bridge. OAuth mode watches navigations for the OAuth redirect, parses it
 * with the view's SsoOauthRequest and finishes the token exchange in a loader whose result is
 * posted to the listener. Navigation is only taken over for SkodaSsoWebView instances: hosts
 * matched by isTrustedHost load in place, and any other URL is handed to an external app. A
 * supplied progress bar is shown while pages or the exchange load.
 */
package cz.quatano.android.oneapp.lib.server.skoda.sso;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.activity.BaseActivity;
import cz.quatano.android.oneapp.lib.server.skoda.Config;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthFinishLoader;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthTokens;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.SsoOauthRequest;

import timber.log.Timber;

public class LoginWebViewClient extends WebViewClient {
    private static final String ACTIVATION_SUCCESS_URL = "https://login.vendor.example/ipb2c/wsfed";
    /**
     * The %s receives Base64 text that the page decodes with atob; the script tag is added to head
     * only when no tokenHandler function exists yet, so repeated injection does not add a second
     * copy.
     */
    private static final String JS_INJECT = "javascript:(function() {if (typeof (tokenHandler) != 'function') {var parent = document.getElementsByTagName('head').item(0);var script = document.createElement('script');script.type = 'text/javascript';script.innerHTML = window.atob('%s');parent.appendChild(script)}})()";
    /**
     * Defines tokenHandler, which passes Token and UserGuid from its argument to the bridge's
     * saveLogin in the token-then-id order that JsLoginCallback expects.
     */
    private static final String JS_REDIRECT = "function tokenHandler(tokenResult) {oneappJS.saveLogin(tokenResult.Token, tokenResult.UserGuid);}";
    /**
     * A fixed id makes restartLoader replace any earlier token exchange in the same activity
     * instead of running a second one alongside it.
     */
    private static final int LOADER_ID = 38459;
    @Nullable
    final ProgressBar mProgressBar;
    private final String mExpectedUrl;
    final JsLoginCallback.OnAuthorizationListener mListener;

    /**
     * Turns on redirect handling in shouldOverrideUrlLoading; only the listener constructor sets
     * it, and that is the only constructor that gives mListener a value.
     */
    private final boolean mOauth;

    /**
     * Legacy mode holds no listener, so results arrive only from the script that onPageFinished
     * runs once expectedUrl has loaded.
     */
    public LoginWebViewClient(@Nullable final ProgressBar progressBar, final String expectedUrl) {
        mProgressBar = progressBar;
        mExpectedUrl = expectedUrl;
        mOauth = false;
        mListener = null;
    }

    /**
     * OAuth mode leaves mExpectedUrl null, so the script in onPageFinished never runs, because
     * url.equals(null) is false.
     */
    public LoginWebViewClient(@Nullable final ProgressBar progressBar,
            final JsLoginCallback.OnAuthorizationListener listener) {
        mProgressBar = progressBar;
        mExpectedUrl = null;
        mOauth = true;
        mListener = listener;
    }

    /**
     * Compares the target host, ignoring case, with the fixed activation host, the two configured
     * servers and the host of the page now shown; a URL without a host, such as mailto:, is
     * rejected.
     */
    private boolean isTrustedHost(final WebView view, final String url) {
        final String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // getUrl is null before any page has loaded, and the last comparison is skipped in that
        // case.
        final String currentUrl = view.getUrl();
        return host.equalsIgnoreCase(Uri.parse(ACTIVATION_SUCCESS_URL).getHost())
                || host.equalsIgnoreCase(Uri.parse(Config.getIasServer()).getHost())
                || host.equalsIgnoreCase(Uri.parse(Config.getOauthServer()).getHost())
                || (currentUrl != null && host.equalsIgnoreCase(Uri.parse(currentUrl).getHost()));
    }

    private void injectJs(WebView view, String js) {
        try {
            // Base64 lets any script text sit inside the single-quoted JS_INJECT literal without
            // escaping; getBytes uses the platform default charset.
            final String jsClickSubmit = String.format(JS_INJECT,
                    Base64.encodeToString(js.getBytes(), Base64.NO_WRAP));
            // evaluateJavascript has to be called on the main thread, so the call is routed there;
            // any exception is only logged.
            ThreadUtils.runOnMainThreadBlocking(() -> view.evaluateJavascript(jsClickSubmit, null), null);
        }
        catch (Exception e){
            Timber.e(e, "Could not inject JS_REDIRECT");
        }
    }

    /**
     * Returns true for every SkodaSsoWebView navigation, so the WebView never loads on its own and
     * each branch below loads, restarts or hands off the URL itself; other views get default
     * loading.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        if (view instanceof SkodaSsoWebView) {
            // Reaching the activation URL restarts sign-in through loadLoginUrl, which in OAuth
            // mode also creates a fresh SsoOauthRequest.
            if (url.startsWith(ACTIVATION_SUCCESS_URL)
                    // Do not reload when url is from our domain
                    && !url.contains("oneapp")) {
                final SkodaSsoWebView webView = (SkodaSsoWebView) view;
                webView.loadLoginUrl();
            }
            else {
                if (mOauth && mListener != null) {
                    final SkodaSsoWebView skodaSsoWebView = (SkodaSsoWebView) view;
                    final SsoOauthRequest request = skodaSsoWebView.getOauthRequest();
                    // Only the OAuth redirect is consumed here; any other URL falls through to the
                    // host check below, even in OAuth mode.
                    if (SsoOauthRequest.isOauthResponseUrl(url)) {
                        final SsoOauthRequest oauthRequest = skodaSsoWebView.getOauthRequest();
                        // The request from the view's last loadLoginUrl is used both to parse the
                        // redirect and to run the loader; a false parse result reports
                        // not-authorized at once, without starting the exchange.
                        if (oauthRequest.parseOauthResponse(url)) {
                            final Context context = view.getContext();
                            // The loader needs an activity's LoaderManager; if the context is not
                            // a BaseActivity, nothing further happens and the listener is not
                            // called.
                            if (context instanceof BaseActivity) {
                                final BaseActivity baseActivity = (BaseActivity) context;
                                final LoaderManager loaderManager =
                                        baseActivity.getSupportLoaderManager();
                                loaderManager.restartLoader(LOADER_ID, null,
                                        new LoaderManager.LoaderCallbacks<OAuthTokens>() {

                                            @Override
                                            public Loader<OAuthTokens> onCreateLoader(final int id,
                                                    final Bundle args) {
                                                // Progress is shown when the loader is created, and
                                                // none of these callbacks hides it again.
                                                if (mProgressBar != null) {
                                                    mProgressBar.setVisibility(View.VISIBLE);
                                                }
                                                return new OAuthFinishLoader(
                                                        context,
                                                        oauthRequest);
                                            }

                                            @Override
                                            public void onLoadFinished(
                                                    final Loader<OAuthTokens> loader,
                                                    final OAuthTokens data) {
                                                // Null tokens mean the exchange failed; both
                                                // outcomes are posted to the view's queue, so the
                                                // listener runs only after this callback returns.
                                                if (data != null) {
                                                    view.post(() ->
                                                            mListener.onSaveLogin(data.mUserId,
                                                                    data.mAccessToken,
                                                                    data.mRefreshToken));
                                                }
                                                else {
                                                    view.post(mListener::onNotAuthorized);
                                                }
                                            }

                                            @Override
                                            public void onLoaderReset(
                                                    final Loader<OAuthTokens> loader) {

                                            }
                                        });
                            }
                            else{
                                mListener.onNotAuthorized();
                            }
                        }
                        else{
                            mListener.onNotAuthorized();
                        }
                        // The redirect URL is never loaded in the view, whatever the parse
                        // outcome.
                        return true;
                    }
                }
                // Matched hosts stay in the view; anything else opens through ACTION_VIEW, with
                // NEW_TASK because the context may not be an activity, and a missing handler is
                // only logged.
                if (isTrustedHost(view, url)) {
                    view.loadUrl(url);
                }
                else {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    }
                    catch (Exception e) {
                        Timber.e(e, "Could not open external url");
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // Legacy mode only: once the expected page finishes, its jQuery fetches gettoken relative
        // to that page and reports success or failure through the oneappJS bridge.
        if (url != null && url.equals(mExpectedUrl)) {
            view.loadUrl(
                    "javascript:$.get(\"gettoken\",function(data){oneappJS.saveLogin(data.Token, data.UserGuid)})" +
                            ".fail(function(){oneappJS.notAuthorized()});");
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view,
            final WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }
}
