/*
 * Fetches a three-day daily forecast for a coordinate from OpenWeatherMap, parses the JSON body
 * with Gson into a Weather and reports either the result or a classified failure to a Listener.
 * Every public overload ends in the four-argument getWeather, which blocks while the request runs;
 * the Handler overloads post that call onto the given Handler's thread. Callbacks are posted to
 * the second Handler when one is given, otherwise they run on whichever thread did the fetch. A
 * new OkHttpClient is built on each call, so no connection state is shared between requests.
 */
package cz.quatano.oneapp.weather.car.util;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.WeatherResponse;
import cz.quatano.android.oneapp.addonlib.tools.ApiKeys;
import cz.quatano.misc.http.ServerAddress;
import cz.quatano.oneapp.weather.car.db.WeatherCache;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class WeatherProvider {

    /**
     * The two %s slots take latitude then longitude; cnt=3 asks for three days and units=metric
     * makes the temperatures Celsius. The API key is appended once, when the class loads.
     */
    private static final String ENDPOINT = "https://api.openweathermap.org/data/2.5/forecast/daily?lat=%s&lon=%s&cnt=3&mode=json&units=metric&appid=" + ApiKeys.getOpenWeatherMapApiKey();

    /**
     * Failure classes passed to Listener.onFailure: an unknown host or a socket timeout is
     * NO_CONNECTION, and any other exception is OTHER.
     */
    public enum Error {
        NO_CONNECTION,
        OTHER
    }

    public interface Listener {
        void onWeatherObtained(Weather weather);

        void onFailure(Error error);
    }

    /**
     * The cache's coordinates are read inside the posted task, so the fetch uses their values at
     * the time it runs, not at the time of this call.
     */
    public static void getWeatherAsync(@NonNull Handler handler, @Nullable Handler listenerHandler, WeatherCache weatherCache, @NonNull Listener listener) {
        handler.post(() -> getWeather(weatherCache, listener, listenerHandler));
    }

    public static void getWeather(WeatherCache weatherCache, @NonNull Listener listener, @Nullable Handler listenerHandler) {
        getWeather(weatherCache.getLatitude(), weatherCache.getLongitude(), listener, listenerHandler);
    }

    /**
     * Without a listener Handler, the callback runs synchronously on the calling thread before
     * this method returns.
     */
    public static void getWeather(double lat, double lon, @NonNull Listener listener) {
        getWeather(lat, lon, listener, null);
    }

    public static void getWeather(@NonNull Handler handler, @Nullable Handler listenerHandler, double lat, double lon, @NonNull Listener listener) {
        handler.post(() -> getWeather(lat, lon, listener, listenerHandler));
    }

    /**
     * A null Handler means the listener is called directly, on the fetch thread.
     */
    private static void onWeatherObtained(Weather weather, Listener listener, @Nullable Handler handler) {
        if (handler != null) {
            handler.post(() -> listener.onWeatherObtained(weather));
        } else {
            listener.onWeatherObtained(weather);
        }
    }

    private static void onFailure(Listener listener, @Nullable Handler handler, Error error) {
        if (handler != null) {
            handler.post(() -> listener.onFailure(error));
        } else {
            listener.onFailure(error);
        }
    }

    /**
     * @param latitude  location latitude
     * @param longitude location longitude
     * @param listener  live callback for success/fail
     */
    public static void getWeather(double latitude, double longitude, @NonNull Listener listener, @Nullable Handler listenerHandler) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // The request URL carries the API key, so nothing is logged.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        final Request request = new Request.Builder()
                .url(ServerAddress.resolve(String.format(Locale.getDefault(), ENDPOINT, String.valueOf(latitude), String.valueOf(longitude))))
                .build();
        try {
            // execute() blocks until the response arrives, which is why the Handler overloads
            // exist to move this call off the caller's thread.
            Response response = client.newCall(request).execute();
            Gson gson = new Gson();
            WeatherResponse weatherResponse = gson.fromJson(response.body().string(), WeatherResponse.class);
            Weather weather = weatherResponse.toWeather();
            onWeatherObtained(weather, listener, listenerHandler);
        } catch (Exception e) {
            // Any exception in fetching, reading, parsing or converting ends here, so the listener
            // receives exactly one of its two callbacks.
            onFailure(listener, listenerHandler, e instanceof UnknownHostException || e instanceof SocketTimeoutException ? Error.NO_CONNECTION : Error.OTHER);
        }
    }
}
