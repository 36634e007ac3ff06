/*
 * Fetches a three-day daily forecast from OpenWeatherMap for the current position and posts the
 * resulting Weather onto MibDataBus. A fetch is triggered by the first GPS fix, by a fix at least
 * 15 km from the last anchor position, and by an hourly alarm broadcast that refreshes the anchor
 * position. mUpdatesEnabled acts as an in-flight flag: it is cleared when a request starts and set
 * again when the HTTP callback finishes, so overlapping triggers are dropped rather than queued.
 * The static getWeather does a one-off lookup for given coordinates, reports through a Listener
 * and does not touch the bus.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.signals.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.google.gson.Gson;

import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.WeatherResponse;
import cz.quatano.android.oneapp.addonlib.tools.ApiKeys;
import cz.quatano.android.oneapp.addonlib.tools.MathUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.SignalsApplication;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.lib.utils.AlarmUtils;
import cz.quatano.misc.http.ServerAddress;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class WeatherSignal implements DataListener<GpsInformation> {
    /**
     * Meters, compared directly against the distance that Location.distanceBetween returns in
     * meters.
     */
    private static final int MIN_DISTANCE = 15 * 1000; // 15 km
    /**
     * Alarm delay in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final int MIN_TIME = 60 * 60 * 1000; // 1 hour in milliseconds
    /**
     * Used both to set the alarm and as the receiver's filter, so the two must stay the same
     * string.
     */
    private static final String UPDATE_ALARM_ACTION = "cz.quatano.android.oneapp.signals.weather.UPDATE";
    /**
     * The two %s placeholders take latitude and longitude; cnt=3 asks for three days and
     * units=metric for Celsius.
     */
    private static final String ENDPOINT
            = "https://api.openweathermap.org/data/2.5/forecast/daily?lat=%s&lon=%s&cnt=3&mode=json&units=metric&appid="
            + ApiKeys.getOpenWeatherMapApiKey();
    private final Context mContext;
    /**
     * Anchor position: the last position the weather was fetched for. It is also used by the
     * hourly refresh.
     */
    private GpsInformation mLastGps;
    private double mElapsedDistance;
    /**
     * Volatile because it is written from OkHttp's callback thread and read from the thread that
     * triggers updates.
     */
    private volatile boolean mUpdatesEnabled;

    /**
     * On each alarm the weather is refreshed for the anchor and the alarm is set again; with no
     * fix yet, updateWeather does nothing, but the alarm is still set.
     */
    private BroadcastReceiver mUpdateAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWeather(mLastGps);
            scheduleAutoUpdate();
        }
    };

    public interface Listener {
        void onSuccess(@NonNull Weather weather);

        void onFailure();
    }

    public WeatherSignal(Context context) {
        mContext = context.getApplicationContext();
        mElapsedDistance = 0;
        mUpdatesEnabled = true;

        mContext.registerReceiver(mUpdateAlarmReceiver, new IntentFilter(UPDATE_ALARM_ACTION));

        registerForGpsCallbacks();
        scheduleAutoUpdate();
    }

    private void logGpsChange(GpsInformation currentInfo) {
        if (mLastGps == null) {
            mLastGps = currentInfo;
            updateWeather(currentInfo);
        } else if (currentInfo != null) {
            // distanceBetween writes the distance in meters to [0] and bearings to the later
            // slots; only [0] is used.
            float[] distance = new float[3];
            Location.distanceBetween(mLastGps.getLatitude(), mLastGps.getLongitude(), currentInfo.getLatitude(),
                    currentInfo.getLongitude(), distance);

            // mLastGps stays the anchor until the threshold is hit, so this is the distance from
            // the anchor, not from the previous fix. A fix 15 km from it triggers a fetch.
            mElapsedDistance = distance[0];

            // Example: if the anchor is at A, a fix 14 km away does nothing. A fix 16 km away
            // moves the anchor to that fix and fetches the weather. The anchor moves even if the
            // fetch is skipped because a request is already in flight.
            if (mElapsedDistance >= MIN_DISTANCE) {
                mLastGps = currentInfo;
                mElapsedDistance = 0;

                updateWeather(mLastGps);
            }
        }
    }

    /**
     * Unlike updateWeather, this sends coordinates without rounding and does not touch
     * mUpdatesEnabled, so it can run alongside the automatic updates. A null listener makes it a
     * no-op, and no connectivity fails at once.
     */
    public static void getWeather(final double latitude, final double longitude, @NonNull final Listener listener) {
        if (listener != null) {
            if (WhateverUtils.isConnected(SignalsApplication.getInstance())) {
                OkHttpClient client = new OkHttpClient.Builder().build();
                Request request = new Request.Builder()
                        .url(ServerAddress.resolve(String.format(Locale.getDefault(),
                                ENDPOINT, String.valueOf(latitude), String.valueOf(longitude))))
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {
                        listener.onFailure();
                    }

                    @Override
                    public void onResponse(final Call call, final Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                WeatherResponse weather = new Gson()
                                        .fromJson(response.body().string(), WeatherResponse.class);
                                // Any exception from parsing or from toWeather is reported as
                                // onFailure instead of reaching OkHttp.
                                listener.onSuccess(weather.toWeather());
                            } catch (Exception e) {
                                listener.onFailure();
                            }
                        } else {
                            response.close();
                            listener.onFailure();
                        }
                    }
                });
            } else {
                listener.onFailure();
            }
        }
    }

    /**
     * Synchronized so that the check and clearing of mUpdatesEnabled happen as one step when the
     * GPS path and the alarm path race. Example: if the alarm fires while a GPS-triggered request
     * is in flight, the flag is false and the alarm's fetch is skipped.
     */
    private synchronized void updateWeather(final GpsInformation gpsInformation) {
        if (mUpdatesEnabled && gpsInformation != null
                && WhateverUtils.isConnected(SignalsApplication.getInstance())) {
            mUpdatesEnabled = false;

            OkHttpClient client = new OkHttpClient.Builder().build();
            Request request = new Request.Builder()
                    .url(ServerAddress.resolve(String.format(Locale.getDefault(),
                            ENDPOINT,
                            String.valueOf(MathUtils.round3Decimals(gpsInformation.getLatitude())),
                            String.valueOf(MathUtils.round3Decimals(gpsInformation.getLongitude())))))
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    // On a network failure only the flag is restored; the alarm is not set again
                    // here.
                    mUpdatesEnabled = true;
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            Gson gson = new Gson();
                            String weatherString = response.body().string();
                            WeatherResponse weather = null;
                            try {
                                weather = gson.fromJson(weatherString, WeatherResponse.class);
                            } catch (Exception e) {
                                // The raw body is logged to help diagnose the parse failure, and
                                // nothing is posted.
                                Timber.w(e, "Failed to parse weather weatherString: " + weatherString);
                            }

                            if (weather != null) {
                                MibDataBus.getInstance().notify(new Pair(Weather.class, weather.toWeather()));
                            }
                        }
                    } finally {
                        response.close();
                        scheduleAutoUpdate();
                        mUpdatesEnabled = true;
                    }
                }
            });
        }
    }

    private void scheduleAutoUpdate() {
        // The alarm broadcasts UPDATE_ALARM_ACTION after MIN_TIME, which mUpdateAlarmReceiver
        // receives.
        AlarmUtils.setAlarm(mContext, UPDATE_ALARM_ACTION, MIN_TIME);
    }

    public void registerForGpsCallbacks() {
        SignalsApplication.getInstance().getMibDataClient().addDataListener(this, GpsInformation.class);
    }

    public void unregisterFromGpsCallbacks() {
        SignalsApplication.getInstance().getMibDataClient().releaseDataListener(this);
    }

    @Override
    public void onDataUpdate(@NonNull final GpsInformation data) {
        logGpsChange(data);
    }
}
