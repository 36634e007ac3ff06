/*
 * Holds the user_id claim that Gson reads from an access token's verified JSON claims.
 */
package cz.quatano.android.oneapp.lib.server.skoda.sso.oauth;

import com.google.gson.annotations.SerializedName;

public class AccessTokenPayload extends BaseTokenPayload {
    @SerializedName("user_id") private String mUserId;

    public String getUserId() {
        return mUserId;
    }
}
