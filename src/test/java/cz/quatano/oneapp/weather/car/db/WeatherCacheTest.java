/*
 * Stores one forecast row through the content provider and reads it back by its place name. The
 * check is that today's rain and snow amounts come back unchanged, with the forecast parsed from a
 * minimal one-day JSON list.
 */
package cz.quatano.oneapp.weather.car.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import cz.quatano.android.oneapp.addonlib.mib.data.additional.WeatherResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A place's forecast as the weather cache table keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherCacheTest {

    @Test
    public void todaysRainAndSnowAreStored() {
        Context context = RuntimeEnvironment.getApplication();
        // A single day carrying 1.5 of rain and 0.5 of snow, the two values asserted below.
        String json = "{\"list\":[{\"temp\":{\"day\":0.5},\"rain\":1.5,\"snow\":0.5}]}";
        context.getContentResolver().insert(DbProvider.WEATHER_URI, new WeatherCache(50.075, 14.437, "Prague", "Czechia",
                false, new Gson().fromJson(json, WeatherResponse.class).toWeather(), 0, null).toContentValues());
        try (Cursor cursor = context.getContentResolver().query(DbProvider.WEATHER_URI, null, "location = ?",
                new String[] {"Prague"}, null)) {
            // moveToFirst is false on an empty result, so a missing row fails here and not inside
            // WeatherCache.from.
            assertTrue(cursor.moveToFirst());
            WeatherCache stored = WeatherCache.from(cursor);
            assertEquals(1.5, stored.getPrecipitation(), 1e-9);
            assertEquals(0.5, stored.getSnow(), 1e-9);
        }
    }
}
