package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.CarTelemetryMetric;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.server.skoda.model.CarTelemetryRequest;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.Result;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Client of the car telemetry service: uploads the stored metrics of one car and reads the
 * history of chosen metrics back. Like the SDP clients, each operation has an Observable form
 * (through SkodaServerUtils.callSkodaSsoApi, which may show login on a 401) and a blocking form
 * for worker threads that reports failure as false or null.
 */
public class CarTelemetryServerClient {

    /**
     * Retrofit definition of the telemetry endpoints; the vehicle is a path segment.
     */
    interface CarTelemetryService {
        String BASE_URL = Config.getCarTelemetryServer();

        /**
         * The body is a JSON array of CarTelemetryMetric.
         */
        @POST("vehicles/{vehicleId}/telemetry")
        Call<Void> postCarTelemetry(
                @Path("vehicleId") @NonNull String vehicleId,
                @Body @NonNull RequestBody metrics);

        @POST("vehicles/{vehicleId}/telemetry/list")
        @Headers({"Accept: application/json"})
        Call<CarTelemetryMetric[]> postCarTelemetryList(
                @Path("vehicleId") @NonNull String vehicleId,
                @Body @NonNull CarTelemetryRequest request);
    }

    private final CarTelemetryService mService;
    private final Gson mGson = new GsonBuilder()
            .setLenient()
            .create();
    private final OkHttpClient mOkHttpClient;

    public CarTelemetryServerClient() {
        mOkHttpClient = new OkHttpClient.Builder()
                // Add authentication interceptor
                .addInterceptor(SkodaServerUtils.getAuthorizationInterceptor())
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(App.getInstance().isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE)
                )
                .build();
        mService = new Retrofit.Builder()
                .baseUrl(CarTelemetryService.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .client(mOkHttpClient)
                .build()
                .create(CarTelemetryService.class);
    }

    public Observable<Boolean> postCarTelemetry(boolean forceLogin, @NonNull String vehicleId, @NonNull RequestBody metrics) {
        return SkodaServerUtils.callSkodaSsoApi(forceLogin,
                mService.postCarTelemetry(vehicleId, metrics),
                null, (ignore, result) ->
                        (result.response().isSuccessful()) ?
                                Observable.just(true) : null);
    }

    /**
     * Version of postCarTelemetry for synchronous call
     *
     * @return true when the server accepted the metrics
     */
    @WorkerThread
    public boolean postCarTelemetry(@NonNull String vehicleId, @NonNull RequestBody metrics) {
        try {
            final Response<Void> response = mService.postCarTelemetry(vehicleId, metrics).execute();
            return response != null && response.isSuccessful();
        } catch (Throwable ignore) {
        }
        return false;
    }

    public Observable<CarTelemetryMetric[]> postCarTelemetryList(boolean forceLogin, @NonNull String vehicleId,
            long fromTimestamp, long toTimestamp, @NonNull String... telemetryTypes) {
        return SkodaServerUtils.callSkodaSsoApi(forceLogin,
                mService.postCarTelemetryList(vehicleId,
                        new CarTelemetryRequest(fromTimestamp, toTimestamp, telemetryTypes)),
                null, (ignore, result) ->
                    (result.response().isSuccessful()) ?
                        Observable.just(result.response().body()) :
                        (result.response().code() == 404) ?
                            Observable.just(new CarTelemetryMetric[0]) : null);
    }

    /**
     * Version of postCarTelemetryList for synchronous call
     *
     * @return the metrics, an empty array on 404, null on error
     */
    @WorkerThread
    @Nullable
    public CarTelemetryMetric[] postCarTelemetryList(@NonNull String vehicleId, long fromTimestamp,
            long toTimestamp, @NonNull String... telemetryTypes) {
        try {
            final Response<CarTelemetryMetric[]> response = mService.postCarTelemetryList(vehicleId,
                    new CarTelemetryRequest(fromTimestamp, toTimestamp, telemetryTypes)).execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    return response.body();
                } else if (response.code() == 404) {
                    return new CarTelemetryMetric[0];
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }
}
