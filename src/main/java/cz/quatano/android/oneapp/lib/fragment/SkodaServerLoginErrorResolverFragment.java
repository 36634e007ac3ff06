package cz.quatano.android.oneapp.lib.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.server.AuthorizationManager;
import cz.quatano.android.oneapp.lib.server.skoda.sso.JsLoginCallback;
import cz.quatano.android.oneapp.lib.server.skoda.sso.SkodaSsoWebView;

import rx.Subscriber;

import timber.log.Timber;

/**
 * Re-login screen shown when the server refused the tokens (401) and they could not be refreshed
 * silently. The user signs in again in the SSO page; true is emitted when the same user signed in
 * and the new tokens are stored, false when the user cancels or the sign-in fails.
 */
public class SkodaServerLoginErrorResolverFragment extends BaseCoreFragment
        implements ServerErrorResolver, JsLoginCallback.OnAuthorizationListener {

    public static final String TAG = SkodaServerLoginErrorResolverFragment.class.getName();

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    private Subscriber<? super Boolean> mSubscriber;
    private SkodaSsoWebView mWebView;

    @Override
    public void show(@Nullable String title,
                     @NonNull String message,
                     @NonNull Subscriber<? super Boolean> subscriber) {
        final Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        setArguments(args);
        mSubscriber = subscriber;
        // With nobody signed in (after a log out) or in the background there is nobody to sign in:
        // the login fails at once.
        if (App.getInstance().getAuthorizationManager().getUserGuid() == null
                || !App.getInstance().getActivityWatcher().showFullscreenFragment(this, TAG)) {
            answer(false);
        }
    }

    @Override
    public void hide() {
        App.getInstance().getActivityWatcher().hideFullscreenFragment(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup group,
                             @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_server_login_error_resolver, group, false);

        final String title = getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
        final String message = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;
        ((TextView) root.findViewById(R.id.txt_title)).setText(
                TextUtils.isEmpty(title) ? getString(R.string.login_expired_title) : title);
        ((TextView) root.findViewById(R.id.txt_message)).setText(
                TextUtils.isEmpty(message) ? getString(R.string.login_expired_message) : message);

        root.findViewById(R.id.btn_negative).setOnClickListener(view -> onBackPressed());

        mWebView = root.findViewById(R.id.webview);
        mWebView.onCreate((ProgressBar) root.findViewById(R.id.progress), this, true);
        mWebView.loadLoginUrl();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWebView = null;
    }

    @Override
    public void onSaveLogin(String userId, String accessToken, @Nullable String refreshToken) {
        final AuthorizationManager authorizationManager = App.getInstance().getAuthorizationManager();
        // Only the signed-in user may renew the tokens; another user has to log out first.
        if (userId != null && userId.equals(authorizationManager.getUserGuid())) {
            authorizationManager.setApiToken(accessToken);
            authorizationManager.setRefreshToken(refreshToken);
            answer(true);
        } else {
            Timber.w("Re-login by another user refused");
            answer(false);
        }
        hide();
    }

    @Override
    public void onNotAuthorized() {
        answer(false);
        hide();
    }

    @Override
    public boolean onBackPressed() {
        answer(false);
        hide();
        return true;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    /**
     * Emits the answer once; later answers are dropped.
     */
    private void answer(boolean success) {
        if (mSubscriber != null) {
            final Subscriber<? super Boolean> subscriber = mSubscriber;
            mSubscriber = null;
            subscriber.onNext(success);
            subscriber.onCompleted();
        }
    }
}
