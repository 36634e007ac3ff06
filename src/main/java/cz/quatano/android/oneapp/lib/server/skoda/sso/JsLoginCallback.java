/*
 * Bridge object exposed to page JavaScript; its methods run on the WebView's bridge thread, so
 * each forwards its result to the listener on the main thread.
 */
package cz.quatano.android.oneapp.lib.server.skoda.sso;

import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;

public class JsLoginCallback {
    private final OnAuthorizationListener mListener;

    public interface OnAuthorizationListener {
        void onSaveLogin(final String userId, final String accessToken,
                @Nullable final String refreshToken);

        void onNotAuthorized();
    }

    public JsLoginCallback(final OnAuthorizationListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void saveLogin(final String token, final String id) {
        // The page passes the token first and the id second, so they are swapped into the
        // listener's userId, accessToken order; this path never supplies a refresh token.
        ThreadUtils.runOnMainThread(() -> mListener.onSaveLogin(id, token, null), null);
    }

    @JavascriptInterface
    public void notAuthorized() {
        ThreadUtils.runOnMainThread(mListener::onNotAuthorized, null);
    }
}
