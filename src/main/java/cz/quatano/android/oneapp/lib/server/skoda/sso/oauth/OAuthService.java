/*
 * Declares the Retrofit calls to the OAuth server. The first call trades an authorization code for
 * tokens, the second trades a refresh token for new tokens, and the third revokes a token. All
 * three send form-encoded POST bodies and ask for JSON. OAuthServiceClient builds the
 * implementation against BASE_URL.
 */
package cz.quatano.android.oneapp.lib.server.skoda.sso.oauth;

import cz.quatano.android.oneapp.lib.server.skoda.Config;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Authentication service
 */
public interface OAuthService {

    String GRANT_TYPE_INITIAL = "authorization_code";
    String GRANT_TYPE_REFRESH = "refresh_token";

    /**
     * These values are meant for revokeToken's token_type_hint field.
     */
    String TOKEN_TYPE_ACCESS = "access_token";
    String TOKEN_TYPE_REFRESH = "refresh_token";

    /**
     * As an interface field this is static final, so the server address is read once, when the
     * interface is first initialized.
     */
    String BASE_URL = Config.getOauthServer();


    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("issuer/oidc/v1/token")
    Call<OAuthTokens> getInitialTokens(
        @Field("grant_type") String grantType,
        @Field("client_id") String clientId,
        @Field("code") String code,
        @Field("redirect_uri") String redirectUri);

    /**
     * With a leading slash, Retrofit resolves this path from the host root and ignores any path in
     * BASE_URL. The path of getInitialTokens is resolved relative to BASE_URL.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/issuer/oidc/v1/token")
    Call<OAuthTokens> getRefreshedTokens(
        @Field("grant_type") String grantType,
        @Field("refresh_token") String refreshToken);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/issuer/oidc/v1/revoke")
    Call<Void> revokeToken(
            @Field("token") String accessToken,
            @Field("token_type_hint") String tokenType); // Can be access_token or refresh_token
}
