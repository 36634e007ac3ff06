/*
 * Builds and caches the HTTP stack for the two remote services: one Retrofit instance and OkHttp
 * client for the venue API, and a separate pair for the maps API. A public getter for each service
 * interface creates its Retrofit and client on the first call, and every later call reuses them.
 * Each client runs a body-level logging interceptor first and then an interceptor that appends
 * fixed query parameters, including the API credentials. Because the credentials are added by the
 * client, the service interfaces declare none of them.
 */
package cz.quatano.android.oneapp.poi.service;

import cz.quatano.android.oneapp.addonlib.tools.ApiKeys;
import cz.quatano.android.oneapp.poi.Application;
import cz.quatano.misc.http.ServerAddress;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceProvider {
    private static final String FOURSQUARE_ENDPOINT = "https://api.foursquare.com/v2/";
    private static final String FOURSQUARE_VERSION = "20160916";
    private static final String GOOGLE_MAPS_ENDPOINT = "https://maps.googleapis.com/maps/api/";

    /**
     * Created lazily on first use and then reused for the life of the process.
     */
    private static Retrofit retrofit;
    private static Retrofit googleMapsRetrofit;
    private static FourSquareService fourSquareServiceInstance;
    private static OkHttpClient okHttpClient;
    private static OkHttpClient googleMapsOkHttpClient;
    private static GoogleMapService googleMapServiceInstance;

    /**
     * Only the static getters are used, so no instance is ever needed.
     */
    private RetrofitServiceProvider() {

    }

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            // The RxJava adapter lets interface methods return Observable, and the Gson converter
            // parses JSON response bodies into the DTO types.
            retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getOkHttpClient())
                    .baseUrl(ServerAddress.resolve(FOURSQUARE_ENDPOINT))
                    .build();
        }
        return retrofit;
    }

    private static Retrofit getGoogleMapsRetrofit() {
        if (googleMapsRetrofit == null) {
            googleMapsRetrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getGoogleMapsOkHttpClient())
                    .baseUrl(ServerAddress.resolve(GOOGLE_MAPS_ENDPOINT))
                    .build();
        }
        return googleMapsRetrofit;
    }

    private static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs the request line, headers and bodies of each exchange.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            AddKeysToRequestInterceptor interceptor = new AddKeysToRequestInterceptor();
            // logging runs before the keys are added so they never reach the log
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(interceptor)
                    .build();

        }
        return okHttpClient;
    }

    private static OkHttpClient getGoogleMapsOkHttpClient() {
        if (googleMapsOkHttpClient == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            AddGoogleApiInterceptor interceptor = new AddGoogleApiInterceptor();
            // logging runs before the key is added so it never reaches the log
            googleMapsOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(interceptor)
                    .build();

        }
        return googleMapsOkHttpClient;
    }

    /**
     * Creating the service builds the Retrofit and client on first use, through getRetrofit.
     */
    public static FourSquareService getFourSquareServiceInstance() {
        if (fourSquareServiceInstance == null) {
            fourSquareServiceInstance = getRetrofit().create(FourSquareService.class);
        }
        return fourSquareServiceInstance;
    }

    public static GoogleMapService getGoogleMapServiceInstance() {
        if (googleMapServiceInstance == null) {
            googleMapServiceInstance = getGoogleMapsRetrofit().create(GoogleMapService.class);
        }
        return googleMapServiceInstance;
    }

    /**
     * Applies to every request made through the venue client, so search, detail and hours calls
     * all carry the version, both credentials and sortByDistance=1.
     */
    private static class AddKeysToRequestInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request original = chain.request();

            // addQueryParameter appends to the existing query, so parameters from the interface
            // annotations are kept.
            HttpUrl url = original.url().newBuilder()
                    .addQueryParameter("v", FOURSQUARE_VERSION)
                    .addQueryParameter("client_id", ApiKeys.getFoursquareApiClientId())
                    .addQueryParameter("client_secret", ApiKeys.getFoursquareApiSecret())
                    .addQueryParameter("sortByDistance", "1")
                    .build();

            Request request = original.newBuilder()
                    .url(url)
                    .build();

            return chain.proceed(request);
        }
    }

    private static class AddGoogleApiInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            // The key is fetched from the application context on every request, not cached in the
            // interceptor.
            HttpUrl url = original.url().newBuilder()
                    .addQueryParameter("key", ApiKeys.getGoogleApiKey(Application.getInstance()))
                    .build();

            Request request = original.newBuilder()
                    .url(url)
                    .build();

            return chain.proceed(request);
        }
    }
}
