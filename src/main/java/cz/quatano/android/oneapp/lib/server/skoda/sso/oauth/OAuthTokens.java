package cz.quatano.android.oneapp.lib.server.skoda.sso.oauth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Token response from the token endpoint. Gson uses the no-arg constructor, so mReceived is the
 * parse time.
 */
public class OAuthTokens {
    /** Access token */
    @Expose
    @SerializedName("access_token")
    public String mAccessToken;

    /** Token to refresh tokens */
    @Expose
    @SerializedName("refresh_token")
    public String mRefreshToken;

    /** Seconds until expiration */
    @Expose
    @SerializedName("expires_in")
    public long mExpiration;

    /** Kind of token bearer */
    @Expose
    @SerializedName("token_type")
    public String mTokenType;

    /** Identification token */
    @Expose
    @SerializedName("id_token")
    public String mIdToken;

    /**
     * Not part of the JSON; set from the verified access token or the login request.
     */
    public String mUserId;


    /** {@link System#currentTimeMillis()} when the token was received */
    private final long mReceived = System.currentTimeMillis();


    /**
     *
     * @return Milliseconds since Jan. 1, 1970
     */
    public long getExpiration() {
        // expires_in is in seconds. For example, mReceived 1,000,000 with expires_in 3600 gives
        // 1,000,000 + 3,600,000 = 4,600,000 ms.
        return mReceived + mExpiration*1000;
    }

    /**
     *
     * @return {@code true} when the access token is expired
     */
    public boolean isExpired() {
        // Expired already at the exact expiry millisecond.
        return System.currentTimeMillis() >= getExpiration();
    }
}
