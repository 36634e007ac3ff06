package cz.quatano.android.oneapp.lib.server.skoda.sso.oauth;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.jwk.source.RemoteJWKSet;
import com.nimbusds.jose.proc.JWSVerificationKeySelector;
import com.nimbusds.jose.util.DefaultResourceRetriever;
import com.nimbusds.jwt.proc.ConfigurableJWTProcessor;
import com.nimbusds.jwt.proc.DefaultJWTProcessor;

import cz.quatano.android.oneapp.lib.server.skoda.Config;

import java.net.URL;
import java.util.UUID;

import timber.log.Timber;

/**
 * OAuth login request.
 */
public class SsoOauthRequest {

    /**
     * Also used as the URL prefix that marks an OAuth redirect.
     */
    public static final String OAUTH_REDIRECT_URI = "oneapp://login/success";

    private static final String OAUTH_PATH = "issuer/oidc/v1/authorize";
    private static final String OAUTH_PROMPT = "login";
    /**
     * "code token" makes the server return the code and tokens in the redirect fragment, which is
     * what parseOauthResponse reads.
     */
    private static final String OAUTH_RESPONSE_TYPE = "code token";
    private static final String OAUTH_SCOPE = "openid User.BasicProfile.ReadOnly";

    private static final String JWKS_PATH = "issuer/oidc/v1/jwks";

    private static final String FRAGMENT_CODE = "code";
    private static final String FRAGMENT_STATE = "state";
    private static final String FRAGMENT_ID_TOKEN = "id_token";
    private static final String FRAGMENT_ACCESS_TOKEN = "access_token";


    private String mCode = null;
    private String mIdToken = null;
    private String mAccessToken = null;

    public final Uri mLoginUri;

    /**
     * Create new request. Do not use the same request more than once. Aways create new
     * for each login. They all use different nonce and state.
     */
    public SsoOauthRequest() {
        // The base must end in '/' for the appended path and the JWKS URL concatenation to work.
        Uri.Builder builder = Uri.parse(Config.getOauthServer()).buildUpon();

        builder.appendEncodedPath(OAUTH_PATH);
        builder.appendQueryParameter("redirect_uri", OAUTH_REDIRECT_URI);
        builder.appendQueryParameter("client_id", Config.getClientId());
        builder.appendQueryParameter("response_type", OAUTH_RESPONSE_TYPE);
        builder.appendQueryParameter("scope", OAUTH_SCOPE);
        builder.appendQueryParameter("prompt", OAUTH_PROMPT);

        // Recommended by spec and for verification purposes
        builder.appendQueryParameter("nonce", UUID.randomUUID().toString());
        // Kept in mLoginUri and compared again in parseOauthResponse to tie the redirect to this
        // request.
        builder.appendQueryParameter("state", UUID.randomUUID().toString());

        mLoginUri = builder.build();
    }

    /**
     *
     * @param url to be tested
     * @return {@code true} when url is for oauth
     */
    public static boolean isOauthResponseUrl(String url) {
        // Plain prefix match; url must not be null.
        return url.startsWith(OAUTH_REDIRECT_URI);
    }

    /**
     * @param token received from /token call
     * @param <D> class describing token payload.
     * @return payload of access token managed by this request
     */
    public static <D extends BaseTokenPayload> D parseToken(String token, Class<D> tokenType) {
        // Verifies the RS256 signature with keys fetched from the server's JWKS, so it performs
        // network access and must run off the main thread. Any failure, including a null token, a
        // bad signature or no connectivity, returns null.
        try {
            // Create a JWT processor for the access tokens
            ConfigurableJWTProcessor jwtProcessor = new DefaultJWTProcessor<>();
            // The public RSA keys to validate the signatures will be sourced from the
            // OAuth 2.0 server's JWK set, published at a well-known URL. The RemoteJWKSet
            // object caches the retrieved keys to speed up subsequent look-ups and can
            // also gracefully handle key-rollover
            RemoteJWKSet keySource =
                new RemoteJWKSet<>(
                    new URL(Config.getOauthServer() + JWKS_PATH),
                    new DefaultResourceRetriever());

            // The expected JWS algorithm of the access tokens (agreed out-of-band)
            JWSAlgorithm expectedJWSAlg = JWSAlgorithm.RS256;

            JWSVerificationKeySelector keySelector =
                new JWSVerificationKeySelector<>(expectedJWSAlg, keySource);

            jwtProcessor.setJWSKeySelector(keySelector);

            // Access the claims
            return new Gson().fromJson(jwtProcessor.process(token, null).toString(), tokenType);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.w(e, "JWT is probably invalid or user is not connected to the internet");
            return null;
        }
    }

    public String getNonce() {
        return mLoginUri.getQueryParameter("nonce");
    }

    public String getState() {
        return mLoginUri.getQueryParameter("state");
    }

    /**
     * Parses tokens from the input string and stores them.
     * Will check state with this request's state.
     *
     * @param url URL with the tokens in its fragment part
     * @return {@code true} on success
     */
    public boolean parseOauthResponse(String url) {
        Timber.d("Attempting to parse tokens from: %s", url);
        String fragment = Uri.parse(url).getFragment();
        if (fragment == null)
            return false;

        String code = null;
        String idToken = null;
        String accessToken = null;
        String state = null;

        // Expects key=value pairs joined by '&'. A duplicate key keeps its last value.
        String[] tokensArray = fragment.split("&");
        for (String tokenPart : tokensArray) {
            String[] keyValue = tokenPart.split("=");
            // A pair with no '=' or with more than one '=' is skipped entirely.
            if (keyValue.length == 2) {
                String key = keyValue[0];
                String value = keyValue[1];

                switch (key) {
                    case FRAGMENT_CODE:
                        code = value;
                        break;
                    case FRAGMENT_STATE:
                        state = value;
                        break;
                    case FRAGMENT_ID_TOKEN:
                        idToken = value;
                        break;
                    case FRAGMENT_ACCESS_TOKEN:
                        accessToken = value;
                        break;
                    default:
                        break;
                }
            } else {
                Timber.w("Tried to parse token part that does not have 2 parts");
            }
        }

        // getState() is never null, so a missing state fails here. Only code and state are
        // required; idToken and accessToken may stay null.
        if (!TextUtils.isEmpty(code) && getState().equals(state)) {
            Timber.d("Code, state OK - attempting to download real tokens");
            mCode = code;
            mIdToken = idToken;
            mAccessToken = accessToken;
            return true;
        } else {
            Timber.w("Cannot login, code is null or states does not match");
            return false;
        }
    }

    @Nullable
    public String getUserId() {
        // Verifies the token over the network on every call, and returns null before a successful
        // parseOauthResponse.
        AccessTokenPayload payload = parseToken(mAccessToken, AccessTokenPayload.class);
        return payload != null ? payload.getUserId() : null;
    }

    @Nullable
    public String getAccessToken() {
        return mAccessToken;
    }

    @Nullable
    public String getIdToken() {
        return mIdToken;
    }

    public String getCode() {
        return mCode;
    }
}
