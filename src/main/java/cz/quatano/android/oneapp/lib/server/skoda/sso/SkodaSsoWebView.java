/*
 * WebView that hosts the sign-in flow. onCreate must run before loading: it enables JavaScript,
 * installs the LoginWebViewClient for the chosen mode and adds the oneappJS bridge. loadLoginUrl
 * then opens either the fixed sign-in page or a fresh OAuth request's login URI, and it keeps that
 * request so LoginWebViewClient can parse the redirect against it. clearCahes wipes page state and
 * all cookies.
 */
package cz.quatano.android.oneapp.lib.server.skoda.sso;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.server.skoda.Config;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.SsoOauthRequest;

public class SkodaSsoWebView extends WebView {

    /**
     * Read from Config once, when the class is initialized, so later server changes do not reach
     * this value.
     */
    public static final String LOGIN_URL =
            Config.getIasServer() + "security/sso/oneapp/signin";
    /**
     * Null until loadLoginUrl runs in OAuth mode, and replaced on each such call.
     */
    private SsoOauthRequest mRequest;
    private boolean mOauth = false;

    public SkodaSsoWebView(final Context context) {
        super(context);
    }

    public SkodaSsoWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SkodaSsoWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public SkodaSsoWebView(
            final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SkodaSsoWebView(
            final Context context, final AttributeSet attrs, final int defStyleAttr,
            final boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public void onCreate(
            @Nullable final ProgressBar progressBar,
            final JsLoginCallback.OnAuthorizationListener listener, final boolean oauth) {
        mOauth = oauth;
        getSettings().setUseWideViewPort(false);
        getSettings().setSaveFormData(false);
        getSettings().setJavaScriptEnabled(true);
        // In OAuth mode the client gets the listener; in legacy mode the listener is reached only
        // through the JsLoginCallback bridge added below.
        setWebViewClient(oauth
                ? new LoginWebViewClient(progressBar, listener)
                : new LoginWebViewClient(progressBar, LOGIN_URL));
        // This name must match the oneappJS object that the page scripts in LoginWebViewClient
        // call.
        addJavascriptInterface(new JsLoginCallback(listener), "oneappJS");
        // Content debugging is a static, process-wide setting, so it affects every WebView in the
        // app, not only this one.
        if (App.getInstance().isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        // Replace the input variation of every field with the web password variation
        final InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // The mask clears only the variation bits, so the class and flag bits, such as
        // TYPE_CLASS_TEXT, are kept.
        outAttrs.inputType &= ~InputType.TYPE_MASK_VARIATION;
        outAttrs.inputType |= InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        return inputConnection;
    }

    public void loadLoginUrl() {
        // Posting runs the load on the view's thread after the current call returns, which also
        // holds inside shouldOverrideUrlLoading; mRequest is assigned in here, so getOauthRequest
        // sees the new request only after this runs.
        post(() -> {
            if (mOauth) {
                mRequest = new SsoOauthRequest();
                loadUrl(mRequest.mLoginUri.toString());
            }
            else {
                loadUrl(LOGIN_URL);
            }
        });

    }

    SsoOauthRequest getOauthRequest() {
        return mRequest;
    }

    public void clearCahes(){
        // Loading about:blank first replaces the shown page before the cache, form data and
        // history are cleared; clearCache(false) leaves disk cache files in place.
        loadUrl("about:blank");
        clearCache(false);
        clearFormData();
        clearHistory();

        CookieManager mgr = CookieManager.getInstance();

        // removeAllCookies exists from API 21 and works asynchronously; older releases use the
        // deprecated removeAllCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mgr.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(final Boolean value) {

                }
            });
        } else {
            mgr.removeAllCookie();
        }
    }
}
