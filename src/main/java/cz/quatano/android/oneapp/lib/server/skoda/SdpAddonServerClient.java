/*
 * Wraps the REST endpoints for one add-on's per-user data record. It offers Observable forms
 * through SkodaServerUtils.callSkodaSsoApi and blocking forms for read and create. The constructor
 * builds one OkHttpClient with the authorization and logging interceptors and a disk cache, then
 * one Retrofit service on top of it. Each request sends the current user guid, or an empty string
 * when it is null, as the user id.
 */
package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.lib.App;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

import timber.log.Timber;

public class SdpAddonServerClient {

    /**
     * Its own cache folder, separate from the items client's folder, with the same 5 MB limit.
     */
    private static final String CACHE_FOLDER = "sdp_addon_cache";
    private static final long CACHE_MAX_SIZE = 5 * 1024 * 1024; // 5 MB

    private final SdpAddonService mService;
    private final Gson mGson = new GsonBuilder()
            .setLenient()
            .create();
    private final OkHttpClient mOkHttpClient;

    /**
     * Interceptors run in the order added, so authorization headers are in place before logging;
     * bodies are logged only when App reports debug.
     */
    public SdpAddonServerClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                // Add authentication interceptor
                .addInterceptor(SkodaServerUtils.getAuthorizationInterceptor())
                .addInterceptor(new HttpLoggingInterceptor()
                    .setLevel(App.getInstance().isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE)
                );
        // Add cache
        final File cacheDirectory = new File(App.getInstance().getFilesDir(), CACHE_FOLDER);
        // When the folder is missing and cannot be created, the error is logged and the client
        // runs without a cache; an existing folder gets the cache directly.
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            Timber.e("Could not create HTTP cache folder for SDPAddon OkHttpClient on path %s",
                    cacheDirectory.getAbsolutePath());
        } else {
            builder.cache(new Cache(cacheDirectory, CACHE_MAX_SIZE));
        }
        // Build a OkHttpClient with cache
        mOkHttpClient = builder.build();
        // Create service with correct configuration
        mService = new Retrofit.Builder()
                .baseUrl(SdpAddonService.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .client(mOkHttpClient)
                .build()
                .create(SdpAddonService.class);
    }

    /**
     * Emits the record on success and an empty JsonObject on 404. Other statuses give null to
     * callSkodaSsoApi, which on 401 with forceLogin false shows login and repeats the call with
     * forceLogin true.
     */
    public Observable<JsonObject> getSdpAddon(boolean forceLogin, final String addonId) {
        String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        return
            SkodaServerUtils.callSkodaSsoApi(forceLogin,
                    mService.getSdpAddon(
                            ssoId == null ? "" : ssoId,
                            addonId),
                    null, (ignore, result) ->
                        (result.response().isSuccessful()) ?
                                Observable.just(result.response().body()) :
                        (result.response().code() == 404) ?
                                Observable.just(new JsonObject()) : null);
    }

    /**
     * Version of getSdpAddon for synchronous call
     *
     * @return the response body on success, null on error
     */
    @WorkerThread
    @Nullable
    public JsonObject getSdpAddon(final String addonId) {
        // Only IOException is caught, so runtime exceptions from the call or the conversion reach
        // the caller. Unlike the Observable version, a 404 returns null here rather than an empty
        // object.
        final String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        try {
            final Response<JsonObject> jsonResponse =
                    mService.getSdpAddon(
                                ssoId == null ? "" : ssoId,
                                addonId
                    ).execute();
            if (jsonResponse != null && jsonResponse.isSuccessful()) {
                return jsonResponse.body();
            }
        } catch (IOException ignore) {
        }
        return null;
    }

    /**
     * Emits true on a 2xx status; the Void response body is never read.
     */
    public Observable<Boolean> postSdpAddon(boolean forceLogin, final String addonId, final JsonObject addonData) {
        String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        return
            SkodaServerUtils.callSkodaSsoApi(forceLogin,
                    mService.postSdpAddon(
                            ssoId == null ? "" : ssoId,
                            addonId,
                            addonData),
                    null, (ignore, result) ->
                            (result.response().isSuccessful()) ?
                                    Observable.just(true) : null);
    }

    /**
     * Version of postSdpAddon for synchronous call
     */
    @WorkerThread
    public boolean postSdpAddon(final String addonId, final JsonObject addonData) {
        final String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        try {
            final Response jsonResponse =
                    mService.postSdpAddon(
                            ssoId == null ? "" : ssoId,
                            addonId,
                            addonData
                    ).execute();
            // The result is decided inside the try, so the trailing return is reached only after
            // an IOException.
            return (jsonResponse != null && jsonResponse.isSuccessful());
        } catch (IOException ignore) {
        }
        return false;
    }

    /**
     * Deletes the record; emits true on a 2xx status and otherwise follows callSkodaSsoApi's null
     * and 401 handling.
     */
    public Observable<Boolean> deleteSdpAddon(boolean forceLogin, final String addonId) {
        final String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        return SkodaServerUtils.callSkodaSsoApi(forceLogin,
                mService.deleteSdpAddon(
                        ssoId == null ? "" : ssoId,
                        addonId
                ),
                null, (ignore, result) ->
                        (result.response().isSuccessful()) ?
                                Observable.just(true) : null);
    }

}
