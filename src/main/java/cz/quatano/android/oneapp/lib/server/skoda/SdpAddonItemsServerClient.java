/*
 * Wraps the REST endpoints for per-user add-on items in two forms each. The Observable form routes
 * the Retrofit call through SkodaServerUtils.callSkodaSsoApi, and the blocking form executes the
 * call directly on the calling thread. Both forms share one OkHttpClient and one Retrofit service
 * built in the constructor, so they use the same disk cache and the same interceptor that adds
 * authorization and agent headers. Every request passes the current user guid as the user id, or
 * an empty string when the guid is null. On reads, a 404 becomes an empty result instead of a
 * failure.
 */
package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.SdpAddonItem;
import cz.quatano.android.oneapp.lib.App;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

import timber.log.Timber;

public class SdpAddonItemsServerClient {

    /**
     * Subfolder of the app files directory that holds this client's HTTP cache;
     * SdpAddonServerClient uses a different folder, so the two caches never share a directory.
     */
    private static final String CACHE_FOLDER = "sdp_addon_items_cache";
    /**
     * Upper bound for the OkHttp cache in bytes: 5 * 1024 * 1024 = 5,242,880.
     */
    private static final long CACHE_MAX_SIZE = 5 * 1024 * 1024; // 5 MB

    private final SdpAddonItemsService mService;
    /**
     * Lenient mode relaxes Gson's JSON syntax checks when the converter reads response bodies.
     */
    private final Gson mGson = new GsonBuilder()
            .setLenient()
            .create();
    private final OkHttpClient mOkHttpClient;

    /**
     * Interceptors run in the order added, so the authorization headers are already on the request
     * when logging sees it; full bodies are logged only when App reports debug, otherwise nothing
     * is logged.
     */
    public SdpAddonItemsServerClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                // Add authentication interceptor
                .addInterceptor(SkodaServerUtils.getAuthorizationInterceptor())
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(App.getInstance().isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE)
                );
        // Add cache
        final File cacheDirectory = new File(App.getInstance().getFilesDir(), CACHE_FOLDER);
        // The cache is skipped only when the folder is missing and cannot be created; the error is
        // logged and the client still works uncached. An existing folder short-circuits the check
        // and gets the cache without a mkdirs call.
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            Timber.e("Could not create HTTP cache folder for SDPAddonItems OkHttpClient on path %s",
                    cacheDirectory.getAbsolutePath());
        } else {
            builder.cache(new Cache(cacheDirectory, CACHE_MAX_SIZE));
        }
        // The built client is handed to Retrofit below, so every service call shares its cache and
        // interceptors.
        mOkHttpClient = builder.build();
        // Create service
        mService = new Retrofit.Builder()
                .baseUrl(SdpAddonItemsService.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .client(mOkHttpClient)
                .build()
                .create(SdpAddonItemsService.class);
    }

    /**
     * Emits the item object on success and an empty JsonObject on 404. Any other status makes the
     * resolver return null, which callSkodaSsoApi turns into a login prompt and a repeat with
     * forceLogin true on 401 when forceLogin is false, or into a null emission otherwise. When the
     * API is not authorized, null is emitted and no request is made.
     */
    public Observable<JsonObject> getSdpAddonItems(boolean forceLogin, final String addonId, final String itemId) {
        // Read when this method is called, not on subscription, because the Call is built right
        // here with the id baked into its query.
        final String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        return
            SkodaServerUtils.callSkodaSsoApi(forceLogin,
                mService.getSdpAddonItems(
                    ssoId == null ? "" : ssoId,
                    addonId,
                    itemId),
                null, (ignore, result) ->
                    (result.response().isSuccessful()) ?
                        Observable.just(result.response().body()) :
                        (result.response().code() == 404) ?
                            Observable.just(new JsonObject()) : null);
    }

    /**
     * Version of getSdpAddonItems for synchronous call
     */
    @WorkerThread
    @Nullable
    public JsonObject getSdpAddonItems(final String addonId, final String itemId) {
        // Blocks the calling thread on execute(), hence the worker-thread requirement; any
        // Throwable, including network and conversion errors, is swallowed and yields null.
        final String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        try {
            final Response<JsonObject> jsonResponse =
                    mService.getSdpAddonItems(
                            ssoId == null ? "" : ssoId,
                            addonId,
                            itemId
                    ).execute();
            // Same mapping as the Observable version: a 2xx body is returned as is and may itself
            // be null, a 404 becomes an empty JsonObject, and every other status falls through to
            // null.
            if (jsonResponse != null) {
                if (jsonResponse.isSuccessful()) {
                    return jsonResponse.body();
                } else if (jsonResponse.code() == 404) {
                    return new JsonObject();
                }
            }
        } catch (Throwable ignore) {
        }
        // A null result covers both a non-404 error status and a thrown exception, so callers
        // cannot tell them apart.
        return null;
    }

    /**
     * Lists all items of one add-on; a 404 is emitted as a zero-length array, so callers see an
     * empty list rather than a failure.
     */
    public Observable<SdpAddonItem[]> getSdpAddonItemsList(boolean forceLogin, final String addonId) {
        String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        return
            SkodaServerUtils.callSkodaSsoApi(forceLogin,
                mService.getSdpAddonItemsList(
                        ssoId == null ? "" : ssoId,
                        addonId),
                null, (ignore, result) ->
                    (result.response().isSuccessful()) ?
                        Observable.just(result.response().body()) :
                        (result.response().code() == 404) ?
                            Observable.just(new SdpAddonItem[0]) : null);
    }

    /**
     * Version of getSdpAddonItemsList for synchronous call
     */
    @WorkerThread
    @Nullable
    public SdpAddonItem[] getSdpAddonItemsList(final String addonId) {
        // Blocking list variant: a 404 gives a zero-length array, while any other error status or
        // exception gives null.
        final String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        try {
            final Response<SdpAddonItem[]> jsonResponse =
                    mService.getSdpAddonItemsList(
                            ssoId == null ? "" : ssoId,
                            addonId
                    ).execute();
            if (jsonResponse != null) {
                if (jsonResponse.isSuccessful()) {
                    return jsonResponse.body();
                } else if (jsonResponse.code() == 404) {
                    return new SdpAddonItem[0];
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Creates an item and emits the String body of a 2xx response; there is no 404 mapping here,
     * so every unsuccessful status goes to callSkodaSsoApi's null path.
     */
    public Observable<String> postSdpAddonItems(boolean forceLogin, final String addonId, final JsonObject addonData) {
        String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        return
            SkodaServerUtils.callSkodaSsoApi(forceLogin,
                    mService.postSdpAddonItems(
                            ssoId == null ? "" : ssoId,
                            addonId,
                            addonData),
                    null, (ignore, result) ->
                            (result.response().isSuccessful()) ?
                                    Observable.just(result.response().body()) : null);
    }

    /**
     * Version of postSdpAddonItems for synchronous call
     *
     * @return null on error, the response body on success
     */
    @WorkerThread
    @Nullable
    public String postSdpAddonItems(final String addonId, final JsonObject addonData) {
        // Blocking POST: only a 2xx status yields the body, and any Throwable is swallowed into
        // null.
        final String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        try {
            final Response<String> jsonResponse =
                    mService.postSdpAddonItems(
                            ssoId == null ? "" : ssoId,
                            addonId,
                            addonData
                    ).execute();
            if (jsonResponse != null && jsonResponse.isSuccessful()) {
                return jsonResponse.body();
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Updates an existing item; the service returns Call<Void>, so success is signalled by
     * emitting true rather than a body.
     */
    public Observable<Boolean> putSdpAddonItems(boolean forceLogin, final String addonId, final String itemId, final JsonObject addonData) {
        String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        return
            SkodaServerUtils.callSkodaSsoApi(forceLogin,
                mService.putSdpAddonItems(
                        ssoId == null ? "" : ssoId,
                        addonId,
                        itemId,
                        addonData),
                null, (ignore, result) ->
                    (result.response().isSuccessful()) ?
                        Observable.just(true) : null);
    }

    /**
     * Version of putSdpAddonItems for synchronous call
     */
    @WorkerThread
    public boolean putSdpAddonItems(final String addonId, final String itemId, final JsonObject addonData) {
        final String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        try {
            // Raw Response type because only the status is checked; the Void body is never read.
            final Response jsonResponse =
                    mService.putSdpAddonItems(
                            ssoId == null ? "" : ssoId,
                            addonId,
                            itemId,
                            addonData
                    ).execute();
            if (jsonResponse != null && jsonResponse.isSuccessful()) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        // False covers both an unsuccessful status and a thrown exception.
        return false;
    }

    /**
     * Deletes one item; emits true on a 2xx status and otherwise follows callSkodaSsoApi's null
     * and 401 handling.
     */
    public Observable<Boolean> deleteSdpAddonItems(boolean forceLogin, final String addonId, final String itemId) {
        String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        return SkodaServerUtils.callSkodaSsoApi(forceLogin,
                mService.deleteSdpAddonItems(
                        ssoId == null ? "" : ssoId,
                        addonId,
                        itemId),
                null, (ignore, result) ->
                        (result.response().isSuccessful()) ?
                                Observable.just(true) : null);
    }

    /**
     * Version of deleteSdpAddonItems for synchronous call
     */
    @WorkerThread
    public boolean deleteSdpAddonItems(final String addonId, final String itemId) {
        final String ssoId = App.getInstance().getAuthorizationManager().getUserGuid();
        try {
            // The status alone decides the result; anything thrown by execute() lands in the catch
            // and gives false.
            return mService.deleteSdpAddonItems(
                            ssoId == null ? "" : ssoId,
                            addonId,
                            itemId
                    ).execute().isSuccessful();
        } catch (Throwable ignore) {
            return false;
        }
    }
}
