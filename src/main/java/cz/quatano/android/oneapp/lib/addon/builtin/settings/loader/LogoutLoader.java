package cz.quatano.android.oneapp.lib.addon.builtin.settings.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.server.AuthorizationManager;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthService;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthServiceClient;
import cz.quatano.android.oneapp.lib.service.SyncJobService;
import cz.quatano.android.oneapp.lib.utils.LogoutUtils;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Logs the user out: revokes the OAuth tokens on the server and stops the background sync, then
 * (on the main thread, when the result is delivered) clears the user's data, which restarts the
 * application. The result tells whether the server revoked the tokens; the data is cleared either
 * way.
 */
public class LogoutLoader extends AsyncTaskLoader<Boolean> {

    @Nullable
    private Boolean mResult;

    public LogoutLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // The logout runs once; a restarted loader only redelivers its result.
        if (mResult == null) {
            forceLoad();
        }
    }

    @Override
    public Boolean loadInBackground() {
        final AuthorizationManager authorizationManager = App.getInstance().getAuthorizationManager();
        final String refreshToken = authorizationManager.getRefreshToken();
        final String accessToken = authorizationManager.getApiToken();

        boolean revoked = true;
        // Only OAuth logins (those with a refresh token) have tokens to revoke.
        if (!TextUtils.isEmpty(refreshToken)) {
            revoked = revoke(refreshToken, OAuthService.TOKEN_TYPE_REFRESH);
            if (!TextUtils.isEmpty(accessToken)) {
                revoked &= revoke(accessToken, OAuthService.TOKEN_TYPE_ACCESS);
            }
        }

        SyncJobService.cancelSyncJob(getContext());
        return revoked;
    }

    private boolean revoke(@NonNull String token, @NonNull String tokenType) {
        try {
            Response<Void> response = OAuthServiceClient.getInstance().revokeToken(token, tokenType).execute();
            return response.isSuccessful();
        } catch (Exception e) {
            Timber.w(e, "Could not revoke %s", tokenType);
            return false;
        }
    }

    @Override
    public void deliverResult(@Nullable Boolean data) {
        final boolean first = mResult == null;
        mResult = data;
        super.deliverResult(data);

        if (first) {
            LogoutUtils.clearUserData(getContext());
        }
    }
}
