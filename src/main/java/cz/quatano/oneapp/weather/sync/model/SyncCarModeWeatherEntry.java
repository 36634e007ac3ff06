/*
 * Represents one favorite location: city, country and coordinates. It is read from a weather table
 * row or from JSON. getValues turns it into a table row by fetching the current weather and the
 * time zone for its coordinates, then building a WeatherCache with the given position.
 */
package cz.quatano.oneapp.weather.sync.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.oneapp.weather.car.db.WeatherCache;
import cz.quatano.oneapp.weather.car.util.TimeZoneMapper;
import cz.quatano.oneapp.weather.car.util.WeatherProvider;

public class SyncCarModeWeatherEntry {

    @Expose
    @SerializedName("city")
    public String mCity;

    @Expose
    @SerializedName("country")
    public String mCountry;

    @Expose
    @SerializedName("longitude")
    public Double mLongitude;

    @Expose
    @SerializedName("latitude")
    public Double mLatitude;

    public SyncCarModeWeatherEntry() {

    }

    /**
     * Each column is read with a null default, so missing values leave the matching field null.
     */
    public SyncCarModeWeatherEntry(Cursor cursor) {
        mLatitude = CursorUtils.getDouble(cursor, "lat", null);
        mLongitude = CursorUtils.getDouble(cursor, "lon", null);
        mCity = CursorUtils.getString(cursor, "location", null);
        mCountry = CursorUtils.getString(cursor, "country", null);
    }

    /**
     * Only the coordinates are required. City and country may be null.
     */
    public boolean isValid() {
        return mLatitude != null && mLongitude != null;
    }

    @Nullable
    public ContentValues getValues(int position) {
        if (isValid()) {
            // A one-element array lets the anonymous listener hand back a result. Whatever it
            // holds when getWeather returns is returned, so if neither callback has run by then,
            // the result is null.
            final ContentValues[] values = new ContentValues[1];
            WeatherProvider.getWeather(mLatitude, mLongitude, new WeatherProvider.Listener() {
                @Override
                public void onWeatherObtained(Weather weather) {
                    // The time zone is derived from the same coordinates used for the weather
                    // lookup.
                    String timezone = TimeZoneMapper.latLngToTimezoneString(mLatitude, mLongitude);
                    // The false argument is passed in the same position for every synced entry.
                    // The caller's position is stored so the table order follows the list order.
                    values[0] = new WeatherCache(mLatitude, mLongitude, mCity, mCountry, false, weather, position, timezone).toContentValues();
                }

                @Override
                public void onFailure(WeatherProvider.Error e) {
                    values[0] = null;
                }
            });
            return values[0];
        }
        return null;
    }
}
