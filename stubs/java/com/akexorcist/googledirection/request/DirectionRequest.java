/*
 * Part of the stand-in for the GoogleDirection library (com.akexorcist.googledirection), which no
 * registry serves: the complete request. execute() calls the Directions API
 * (https://maps.googleapis.com/maps/api/directions/json, resolved through ServerAddress) on
 * OkHttp's thread, parses the JSON with Gson and answers on the main thread.
 */
package com.akexorcist.googledirection.request;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.model.Direction;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import cz.quatano.misc.http.ServerAddress;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DirectionRequest {

    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

    private static OkHttpClient sClient;

    private final String mApiKey;
    private final LatLng mOrigin;
    private final LatLng mDestination;
    private String mTransportMode = "driving";

    public DirectionRequest(String apiKey, LatLng origin, LatLng destination) {
        mApiKey = apiKey;
        mOrigin = origin;
        mDestination = destination;
    }

    public DirectionRequest transportMode(String transportMode) {
        mTransportMode = transportMode;
        return this;
    }

    public void execute(final DirectionCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // The address goes through this project's ServerAddress.resolve before the request is
        // built. The library sends its requests to the Directions API host directly and has no
        // such hook.
        final HttpUrl base = HttpUrl.parse(ServerAddress.resolve(DIRECTIONS_URL));
        if (base == null) {
            main.post(() -> callback.onDirectionFailure(new IOException("bad directions address")));
            return;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("origin", toParameter(mOrigin))
                .addQueryParameter("destination", toParameter(mDestination))
                .addQueryParameter("mode", mTransportMode)
                .addQueryParameter("key", mApiKey)
                .build();
        getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onDirectionFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("directions answered HTTP " + response.code());
                    }
                    final String raw = body.string();
                    final Direction direction = new Gson().fromJson(raw, Direction.class);
                    if (direction == null) {
                        throw new IOException("empty directions answer");
                    }
                    main.post(() -> callback.onDirectionSuccess(direction, raw));
                } catch (IOException | RuntimeException e) {
                    main.post(() -> callback.onDirectionFailure(e));
                }
            }
        });
    }

    /**
     * With %f, each coordinate goes out with six decimals, so 50.0875 becomes 50.087500 and finer
     * digits are rounded away. The library joins latitude and longitude with a comma as plain
     * doubles and keeps their full precision.
     */
    private static String toParameter(LatLng latLng) {
        return String.format(Locale.US, "%f,%f", latLng.latitude, latLng.longitude);
    }

    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }
}
