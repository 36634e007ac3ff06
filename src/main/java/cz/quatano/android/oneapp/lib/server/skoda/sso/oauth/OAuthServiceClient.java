/*
 * Builds the single Retrofit implementation of OAuthService used by the login code. Every request
 * passes through an interceptor that signs the request. It computes an HMAC-SHA256 of the body,
 * keyed with the client secret, and sends it as a "SharedKey" Authorization header. If the body
 * cannot be hashed, it sends the secret as a client_secret form field instead. A logging
 * interceptor follows, so the logged request already carries the added header or field, and bodies
 * are logged only in debug builds.
 */
package cz.quatano.android.oneapp.lib.server.skoda.sso.oauth;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.server.skoda.Config;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Used to get tokens from the OAuth server.
 *
 * @see OAuthService
 */
public class OAuthServiceClient {
    /**
     * Lenient parsing lets Gson accept JSON that strict mode would reject, which the token
     * responses are parsed with.
     */
    private final Gson mGson = new GsonBuilder().setLenient().create();
    private final OkHttpClient mOkHttpClient;
    private final OAuthService mService;

    private static OAuthServiceClient sInstance;

    /**
     *
     * @return service
     */
    public static OAuthService getInstance() {
        // The client is built on the first call, and later calls reuse its service and HTTP
        // client.
        if (sInstance == null)
            sInstance = new OAuthServiceClient();
        return sInstance.mService;
    }

    private OAuthServiceClient() {
        mOkHttpClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request request = chain.request();

                RequestBody body = request.body();
                Request.Builder newRequestBuilder = request.newBuilder();

                String hashed = null;

                // Get body
                if (body != null) {
                    try {
                        // writeTo copies the body into a separate buffer, so the original body is
                        // still intact for sending.
                        Buffer buffer = new Buffer();
                        body.writeTo(buffer);
                        String str = buffer.readString(Charset.forName("UTF-8"));
                        // Any failure while reading or hashing leaves hashed null, which selects
                        // the client_secret fallback.
                        hashed = hashHmac(str, Config.getClientSecret());
                    } catch (final Exception e) {
                        // Falls back to sending the client secret below
                    }
                }

                // If body could not be hashed we have to use client secret
                if (hashed == null) {
                    // Only form bodies can take the extra field. Other bodies are sent with
                    // neither header nor secret, and only an error is logged.
                    if (body != null && body instanceof FormBody) {
                        FormBody.Builder formBodyBuilder = new FormBody.Builder();

                        // Copy your request here
                        for (int i = 0, size = ((FormBody) body).size(); i < size; i++)
                            formBodyBuilder.add(((FormBody) body).name(i),  ((FormBody) body).value(i));

                        // Here you put the additional parameter
                        formBodyBuilder.add("client_secret", Config.getClientSecret());

                        // Set the post method and build the body
                        newRequestBuilder.post(formBodyBuilder.build());
                    } else {
                        Timber.e("OAuthService no form body");
                    }

                } else {
                    // Set header
                    newRequestBuilder.addHeader("Authorization", "SharedKey " + hashed);
                }

                // Sends either the original request with the added header or the rebuilt form
                // request to the next interceptor.
                return chain.proceed(newRequestBuilder.build());
            })
            .addInterceptor(new HttpLoggingInterceptor()
                .setLevel(App.getInstance().isDebug() ?
                    HttpLoggingInterceptor.Level.BODY :
                    HttpLoggingInterceptor.Level.NONE)
            )
            .build();

        // The Gson converter uses the lenient instance above to map JSON responses onto
        // OAuthTokens.
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(OAuthService.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(mGson))
            .client(mOkHttpClient)
            .build();

        mService = retrofit.create(OAuthService.class);
    }

    /**
     * Returns the Base64 of the HMAC-SHA256 of the message, with both strings UTF-8 encoded. For
     * example, the 32-byte digest always becomes 44 characters.
     */
    private String hashHmac(String message, String key) throws Exception {
        String type = "HmacSHA256";
        Mac sha256 = Mac.getInstance(type);
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), type);
        sha256.init(secret_key);
        byte[] sha256_bytes = sha256.doFinal(message.getBytes("UTF-8"));

        // NO_WRAP leaves out line breaks, so the value can be used as a single-line header value.
        return Base64.encodeToString(sha256_bytes, Base64.NO_WRAP);
    }
}
