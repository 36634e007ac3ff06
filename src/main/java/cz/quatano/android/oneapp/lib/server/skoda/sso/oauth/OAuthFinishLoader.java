/*
 * Runs the last login step on a background thread and yields OAuthTokens for a finished
 * SsoOauthRequest. It first posts the request's authorization code to the token endpoint and fills
 * the user id from the verified access token. If that yields nothing, it builds tokens from the
 * access and id tokens already parsed into the request. The last delivered result is cached, so a
 * later start delivers it again and only reloads when content changed, and reset clears the cache.
 */
package cz.quatano.android.oneapp.lib.server.skoda.sso.oauth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import cz.quatano.android.oneapp.lib.server.skoda.Config;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class OAuthFinishLoader extends AsyncTaskLoader<OAuthTokens> {

    private final SsoOauthRequest mRequest;

    private OAuthTokens mCached;

    public OAuthFinishLoader(@NonNull final Context context, final SsoOauthRequest request) {
        super(context);
        mRequest = request;
    }


    @Override
    @Nullable
    public OAuthTokens loadInBackground() {
        // A null result here covers a network failure, an unsuccessful HTTP status, an empty body
        // and a token that fails verification, so any of these falls through to the request's own
        // tokens.
        OAuthTokens tokens = getRefreshToken();
        if (tokens != null) {
            return tokens; // We got new refresh token
        }

        // Perhaps we already had one
        return parseLoginTokens();
    }

    @Override
    public void deliverResult(@Nullable OAuthTokens data) {
        // The cache is set only after delivery, so onStartLoading can hand the same object back
        // when the loader is started again.
        super.deliverResult(data);

        // Cache
        mCached = data;
    }

    @Override
    protected void onStartLoading() {
        if (mCached != null)
            deliverResult(mCached);

        // Check if we have something
        if (mCached == null || takeContentChanged())
            forceLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Clearing the cache makes the next start run loadInBackground again instead of returning
        // stale tokens.
        mCached = null;
    }

    private OAuthTokens getRefreshToken() {
        Call<OAuthTokens> tokens = OAuthServiceClient.getInstance()
            .getInitialTokens(
                OAuthService.GRANT_TYPE_INITIAL,
                Config.getClientId(),
                mRequest.getCode(),
                SsoOauthRequest.OAUTH_REDIRECT_URI);

        try {
            // execute() blocks, which is why this only runs from loadInBackground, on the loader's
            // worker thread.
            Response<OAuthTokens> tks = tokens.execute();
            if (tks.isSuccessful()) {  // server responded
                OAuthTokens realTokens = tks.body();
                if (realTokens != null) {

                    String jwtBody = realTokens.mAccessToken;
                    if (jwtBody != null) {  // if it is null the response was not json or json with tokens
                        // Parse JWT
                        AccessTokenPayload parse = SsoOauthRequest.parseToken(jwtBody, AccessTokenPayload.class);
                        // parseToken returns null when the signature cannot be checked, including
                        // when the key set cannot be fetched, so an unverifiable token never
                        // returns tokens from this path.
                        if (parse != null) {
                            realTokens.mUserId = parse.getUserId();
                        } else  // Token is invalid
                            return null;

                        return realTokens;  // Return the whole payload
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private OAuthTokens parseLoginTokens() {
        OAuthTokens tokens = new OAuthTokens();
        tokens.mAccessToken = mRequest.getAccessToken();
        tokens.mIdToken = mRequest.getIdToken();
        // The request's tokens came with no refresh token, so it is set to an empty string rather
        // than left null.
        tokens.mRefreshToken = "";
        tokens.mUserId = mRequest.getUserId();

        // getUserId verifies the access token over the network, so this path yields null when the
        // token is missing, fails verification or has no user_id claim.
        return tokens.mAccessToken != null && tokens.mUserId != null  ? tokens : null;
    }
}
