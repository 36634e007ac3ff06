/*
 * Holds one cached weather record for a coordinate (today's conditions plus forecasts for the next
 * two days) and converts it between three forms: a row of the weather_cache table, a Parcel, and a
 * Weather object from the add-on library. An instance comes from the public constructor, the
 * Parcel constructor or from(Cursor). setWeather fills the weather fields and stamps mUpdated, and
 * isValid judges freshness against that stamp. update writes the record back through the content
 * resolver, but only when a database row id was loaded. Enum fields are stored as ordinals, with
 * -1 standing for a missing state.
 */
package cz.quatano.oneapp.weather.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherIcon;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherState;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

/**
 * Weather data cache.
 */
@SuppressWarnings("unused")
public class WeatherCache implements Parcelable {
    /**
     * Written to a Parcel in place of an ordinal when a state or icon is null. The Parcel
     * constructor turns it back into null. The database path uses a literal -1 for the same
     * purpose.
     */
    private static final int FORECAST_INVALID = -1;
    public static final String TABLE_NAME = "weather_cache";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lon";
    public static final String COLUMN_TEMPERATURE = "temperature";
    public static final String COLUMN_WIND = "wind";
    public static final String COLUMN_RAIN = "rain";
    public static final String COLUMN_COUNTRY = "country";
    public static final String COLUMN_ROUTE = "route";
    public static final String COLUMN_WIND_ANGLE = "angle";
    public static final String COLUMN_TEMP_TOMORROW_MORNING = "tmp_tmr_mor";
    public static final String COLUMN_TEMP_TOMORROW = "temperature_tmr";
    public static final String COLUMN_TEMP_TOMORROW_EVENING = "tmp_tmw_eve";
    public static final String COLUMN_TEMP_DAY_AFTER_TOMORROW_MORNING = "tmp_dat_mor";
    public static final String COLUMN_TEMP_DAY_AFTER_TOMORROW = "temperature_dat";
    public static final String COLUMN_TEMP_DAY_AFTER_TOMORROW_EVENING = "tmp_dat_eve";
    public static final String COLUMN_WEATHER = "weather";
    public static final String COLUMN_WEATHER_TOMORROW = "weather_tmr";
    public static final String COLUMN_WEATHER_DAY_AFTER_TOMORROW = "weather_dat";
    public static final String COLUMN_UPDATED = "updated";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_WEATHER_ICON = "ic_weather";
    public static final String COLUMN_WEATHER_ICON_TOMORROW = "ic_weather_tmr";
    public static final String COLUMN_WEATHER_ICON_DAY_AFTER_TOMORROW = "ic_weather_dat";
    /**
     * The stored column name is the string as given here. Changing it changes the schema, so
     * existing tables would no longer have a matching column.
     */
    public static final String COLUMN_SNOW = "show";
    public static final String COLUMN_TIME_ZONE = "time_zone";
    public static final String COLUMN_LOCATION = "location";

    /**
     * 5 * 60 * 1000 = 300000 ms. isValid treats a record as fresh while mUpdated is newer than now
     * minus this interval.
     */
    private static final int VALIDITY_INTERVAL = 5 * 60 * 1000; // 5 minutes

    public static final String COMMA = ",";
    /**
     * Weather states and icons are integer columns holding enum ordinals. Reordering the constants
     * of WeatherState or WeatherIcon therefore changes the meaning of rows already stored. _id is
     * assigned by SQLite and read back only by from(Cursor).
     */
    public static final String TABLE_CREATE = "create table "
            + TABLE_NAME + " ("
            + "_id" + " integer primary key autoincrement" + COMMA
            + COLUMN_LAT + " real" + COMMA
            + COLUMN_LON + " real" + COMMA
            + COLUMN_LOCATION + " text" + COMMA
            + COLUMN_COUNTRY + " text" + COMMA
            + COLUMN_ROUTE + " integer" + COMMA
            + COLUMN_TEMPERATURE + " integer" + COMMA
            + COLUMN_WIND + " real" + COMMA
            + COLUMN_RAIN + " real" + COMMA
            + COLUMN_SNOW + " real" + COMMA
            + COLUMN_WIND_ANGLE + " real" + COMMA
            + COLUMN_TEMP_TOMORROW_MORNING + " integer" + COMMA
            + COLUMN_TEMP_TOMORROW + " integer" + COMMA
            + COLUMN_TEMP_TOMORROW_EVENING + " integer" + COMMA
            + COLUMN_TEMP_DAY_AFTER_TOMORROW_MORNING + " integer" + COMMA
            + COLUMN_TEMP_DAY_AFTER_TOMORROW + " integer" + COMMA
            + COLUMN_TEMP_DAY_AFTER_TOMORROW_EVENING + " integer" + COMMA
            + COLUMN_WEATHER + " integer" + COMMA
            + COLUMN_WEATHER_TOMORROW + " integer" + COMMA
            + COLUMN_WEATHER_DAY_AFTER_TOMORROW + " integer" + COMMA
            + COLUMN_UPDATED + " integer" + COMMA
            + COLUMN_POSITION + " integer" + COMMA
            + COLUMN_WEATHER_ICON + " integer" + COMMA
            + COLUMN_WEATHER_ICON_TOMORROW + " integer" + COMMA
            + COLUMN_WEATHER_ICON_DAY_AFTER_TOMORROW + " integer" + COMMA
            + COLUMN_TIME_ZONE + " text"
            + " )";

    /**
     * Parcelable factory required by Android. It delegates to the protected Parcel constructor.
     */
    public static final Creator<WeatherCache> CREATOR = new Creator<WeatherCache>() {
        @Override
        public WeatherCache createFromParcel(Parcel in) {
            return new WeatherCache(in);
        }

        @Override
        public WeatherCache[] newArray(int size) {
            return new WeatherCache[size];
        }
    };

    /**
     * Stays 0 unless the record was loaded by from(Cursor) or unparcelled. update() does nothing
     * while it is not positive.
     */
    private int mId;
    private double mLatitude;
    private double mLongitude;
    private String mLocation;
    private String mCountry;
    /**
     * Persisted as integer 1/0 in the table and as a single byte in a Parcel.
     */
    private boolean mRoute;
    private int mTemperature;
    private double mWind;
    private double mRain;
    private double mSnow;
    private double mWindAngle;

    /**
     * Wall-clock milliseconds set only by setWeather. It is 0 for a record built without weather
     * data, so isValid is false for such a record.
     */
    private long mUpdated;
    private int mTempTomorrowMorning;
    private int mTempTomorrowEvening;
    private int mTempDayAfterTomorrowMorning;
    private int mTempDayAfterTomorrowEvening;
    /**
     * Null means today's conditions are unknown, which makes isValid return false. This null
     * survives a Parcel round trip but not a database round trip, where it comes back as
     * WeatherState.Unknown.
     */
    @Nullable
    private WeatherState mWeatherState;
    @Nullable
    private WeatherState mWeatherStateTomorrow;
    @Nullable
    private WeatherState mWeatherStateDayAfterTomorrow;

    /**
     * The icons start as icon_unknown rather than null. toContentValues calls ordinal() on them
     * directly, so a null icon there would throw NullPointerException.
     */
    private WeatherIcon mWeatherIconTomorrow = WeatherIcon.icon_unknown;
    private WeatherIcon mWeatherIcon = WeatherIcon.icon_unknown;
    private WeatherIcon mWeatherIconDayAfterTomorrow = WeatherIcon.icon_unknown;

    private int mTempTomorrow;
    private int mTempDayAfterTomorrow;
    private int mPosition;
    private String mTimeZone;

    /**
     * Used only by from(Cursor), which assigns every persisted field itself.
     */
    private WeatherCache() {
    }

    /**
     * mId stays 0, so update() is a no-op for this instance. When data is null, the numbers stay
     * 0, the states stay null, the icons stay icon_unknown and mUpdated stays 0.
     */
    public WeatherCache(double lat, double lon,
                        @Nullable String location, String country, boolean route,
                        @Nullable Weather data, int position, String timeZone) {
        mLatitude = lat;
        mLongitude = lon;
        mLocation = location;
        mRoute = route;
        mCountry = country;
        mPosition = position;
        mTimeZone = timeZone;
        if (data != null) {
            setWeather(data);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * moved must be changed in both places, or every later value is read from the wrong bytes.
     */
    protected WeatherCache(Parcel in) {
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mLocation = in.readString();
        mCountry = in.readString();
        mRoute = in.readByte() != 0;
        mId = in.readInt();
        mTemperature = in.readInt();
        mWind = in.readDouble();
        mWindAngle = in.readDouble();
        mRain = in.readDouble();
        mSnow = in.readDouble();
        mTempTomorrowMorning = in.readInt();
        mTempTomorrowEvening = in.readInt();
        mTempDayAfterTomorrowMorning = in.readInt();
        mTempDayAfterTomorrowEvening = in.readInt();
        mUpdated = in.readLong();
        mPosition = in.readInt();
        mTimeZone = in.readString();
        // Each enum arrives as an int: FORECAST_INVALID becomes null, and any other value indexes
        // values(). An index outside the current enum throws ArrayIndexOutOfBoundsException.
        int tmpForecast = in.readInt();
        mWeatherStateTomorrow = tmpForecast == FORECAST_INVALID ? null : WeatherState.values()[tmpForecast];
        tmpForecast = in.readInt();
        mWeatherIconTomorrow = tmpForecast == FORECAST_INVALID ? null : WeatherIcon.values()[tmpForecast];
        tmpForecast = in.readInt();
        mWeatherState = tmpForecast == FORECAST_INVALID ? null : WeatherState.values()[tmpForecast];
        tmpForecast = in.readInt();
        mWeatherIcon = tmpForecast == FORECAST_INVALID ? null : WeatherIcon.values()[tmpForecast];
        tmpForecast = in.readInt();
        mWeatherStateDayAfterTomorrow = tmpForecast == FORECAST_INVALID ? null : WeatherState.values()[tmpForecast];
        tmpForecast = in.readInt();
        mWeatherIconDayAfterTomorrow = tmpForecast == FORECAST_INVALID ? null : WeatherIcon.values()[tmpForecast];
        mTempTomorrow = in.readInt();
        mTempDayAfterTomorrow = in.readInt();
    }

    /**
     * Reads the row the cursor currently points at and does not move the cursor, so the caller
     * positions it first. The cursor must include the _id column and every column used below.
     */
    public static WeatherCache from(Cursor c) {
        WeatherCache data = new WeatherCache();
        data.mId = c.getInt(c.getColumnIndex("_id"));
        data.mLatitude = c.getDouble(c.getColumnIndex(COLUMN_LAT));
        data.mLongitude = c.getDouble(c.getColumnIndex(COLUMN_LON));
        data.mLocation = c.getString(c.getColumnIndex(COLUMN_LOCATION));
        data.mCountry = c.getString(c.getColumnIndex(COLUMN_COUNTRY));
        data.mRoute = c.getInt(c.getColumnIndex(COLUMN_ROUTE)) != 0;
        data.mTemperature = c.getInt(c.getColumnIndex(COLUMN_TEMPERATURE));
        data.mRain = c.getDouble(c.getColumnIndex(COLUMN_RAIN));
        data.mSnow = c.getDouble(c.getColumnIndex(COLUMN_SNOW));
        data.mWind = c.getDouble(c.getColumnIndex(COLUMN_WIND));
        data.mWindAngle = c.getDouble(c.getColumnIndex(COLUMN_WIND_ANGLE));
        data.mTempTomorrowMorning = c.getInt(c.getColumnIndex(COLUMN_TEMP_TOMORROW_MORNING));
        data.mTempTomorrow = c.getInt(c.getColumnIndex(COLUMN_TEMP_TOMORROW));
        data.mTempTomorrowEvening = c.getInt(c.getColumnIndex(COLUMN_TEMP_TOMORROW_EVENING));
        data.mTempDayAfterTomorrowMorning = c.getInt(c.getColumnIndex(COLUMN_TEMP_DAY_AFTER_TOMORROW_MORNING));
        data.mTempDayAfterTomorrow = c.getInt(c.getColumnIndex(COLUMN_TEMP_DAY_AFTER_TOMORROW));
        data.mTempDayAfterTomorrowEvening = c.getInt(c.getColumnIndex(COLUMN_TEMP_DAY_AFTER_TOMORROW_EVENING));
        data.mUpdated = c.getLong(c.getColumnIndex(COLUMN_UPDATED));
        data.mPosition = c.getInt(c.getColumnIndex(COLUMN_POSITION));
        data.mTimeZone = c.getString(c.getColumnIndex(COLUMN_TIME_ZONE));
        // The -1 that toContentValues stores for a null state is mapped to WeatherState.Unknown,
        // not null. For example, a record saved with no today state and reloaded within five
        // minutes passes isValid.
        int tmpForecast = c.getInt(c.getColumnIndex(COLUMN_WEATHER));
        if (tmpForecast == -1) {
            data.mWeatherState = WeatherState.Unknown;
        } else {
            data.mWeatherState = WeatherState.values()[tmpForecast];
        }
        // CursorUtils.getInteger is given icon_unknown's ordinal as its fallback. The result is
        // used directly as an index into WeatherIcon.values().
        data.mWeatherIcon = WeatherIcon.values()[CursorUtils.getInteger(c, COLUMN_WEATHER_ICON, WeatherIcon.icon_unknown.ordinal())];
        tmpForecast = c.getInt(c.getColumnIndex(COLUMN_WEATHER_TOMORROW));
        if (tmpForecast == -1) {
            data.mWeatherStateTomorrow = WeatherState.Unknown;
        } else {
            data.mWeatherStateTomorrow = WeatherState.values()[tmpForecast];
        }
        data.mWeatherIconTomorrow = WeatherIcon.values()[CursorUtils.getInteger(c, COLUMN_WEATHER_ICON_TOMORROW, WeatherIcon.icon_unknown.ordinal())];
        tmpForecast = c.getInt(c.getColumnIndex(COLUMN_WEATHER_DAY_AFTER_TOMORROW));
        if (tmpForecast == -1) {
            data.mWeatherStateDayAfterTomorrow = WeatherState.Unknown;
        } else {
            data.mWeatherStateDayAfterTomorrow = WeatherState.values()[tmpForecast];
        }
        data.mWeatherIconDayAfterTomorrow = WeatherIcon.values()[CursorUtils.getInteger(c, COLUMN_WEATHER_ICON_DAY_AFTER_TOMORROW, WeatherIcon.icon_unknown.ordinal())];
        return data;
    }

    /**
     * Updates each day's fields only when that day's block is present. A missing day keeps its
     * previous values, yet mUpdated is refreshed regardless. Only the first entry of each day's
     * conditions array is used. The int casts truncate toward zero, so an average of 21.7 is
     * stored as 21 and -3.6 as -3.
     */
    public void setWeather(@NonNull Weather weather) {
        if (weather.getToday() != null) {
            mTemperature = (int) weather.getToday().getTemperature().getAverage();
            mWind = weather.getToday().getWindSpeed();
            mWindAngle = weather.getToday().getWindAngle();
            mRain = weather.getToday().getRain();
            mSnow = weather.getToday().getSnow();
            // A null or empty conditions array clears today's state to null, which makes isValid
            // false, and resets the icon to icon_unknown.
            if (weather.getToday().getWeather() != null && weather.getToday().getWeather().length > 0) {
                mWeatherState = weather.getToday().getWeather()[0].getState();
                mWeatherIcon = weather.getToday().getWeather()[0].getIcon(null);
            } else {
                mWeatherState = null;
                mWeatherIcon = WeatherIcon.icon_unknown;
            }
        }
        // Tomorrow's morning, average and evening temperatures are taken together with the first
        // forecast entry's state and icon.
        if (weather.getTomorrow() != null) {
            mTempTomorrowMorning = (int) weather.getTomorrow().getTemperature().getMorning();
            mTempTomorrow = (int) weather.getTomorrow().getTemperature().getAverage();
            mTempTomorrowEvening = (int) weather.getTomorrow().getTemperature().getEvening();
            if (weather.getTomorrow().getWeather() != null && weather.getTomorrow().getWeather().length > 0) {
                mWeatherStateTomorrow = weather.getTomorrow().getWeather()[0].getState();
                mWeatherIconTomorrow = weather.getTomorrow().getWeather()[0].getIcon(null);
            } else {
                mWeatherStateTomorrow = null;
                mWeatherIconTomorrow = WeatherIcon.icon_unknown;
            }
        }
        // Same handling as tomorrow, for the third day.
        if (weather.getTheDayAfterTomorrow() != null) {
            mTempDayAfterTomorrowEvening = (int) weather.getTheDayAfterTomorrow().getTemperature().getEvening();
            mTempDayAfterTomorrow = (int) weather.getTheDayAfterTomorrow().getTemperature().getAverage();
            mTempDayAfterTomorrowMorning = (int) weather.getTheDayAfterTomorrow().getTemperature().getMorning();
            if (weather.getTheDayAfterTomorrow().getWeather() != null && weather.getTheDayAfterTomorrow().getWeather().length > 0) {
                mWeatherStateDayAfterTomorrow = weather.getTheDayAfterTomorrow().getWeather()[0].getState();
                mWeatherIconDayAfterTomorrow = weather.getTheDayAfterTomorrow().getWeather()[0].getIcon(null);
            } else {
                mWeatherStateDayAfterTomorrow = null;
                mWeatherIconDayAfterTomorrow = WeatherIcon.icon_unknown;
            }
        }
        // Stamped even if all three day blocks were null, so freshness reflects the time of the
        // call, not the arrival of any data.
        mUpdated = System.currentTimeMillis();
    }

    public int getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getCountry() {
        return mCountry;
    }

    public boolean isRoute() {
        return mRoute;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public double getWind() {
        return mWind;
    }

    public double getWindAngle() {
        return mWindAngle;
    }

    @Nullable
    public WeatherState getWeatherState() {
        return mWeatherState;
    }

    public int getTempTomorrowMorning() {
        return mTempTomorrowMorning;
    }

    public int getTempTomorrowEvening() {
        return mTempTomorrowEvening;
    }

    public int getTemperatureTomorrow() {
        return mTempTomorrow;
    }

    public int getTemperatureDayAfterTomorrow() {
        return mTempDayAfterTomorrow;
    }

    @Nullable
    public WeatherState getWeatherStateTomorrow() {
        return mWeatherStateTomorrow;
    }

    public WeatherIcon getWeatherIconTomorrow() {
        return mWeatherIconTomorrow;
    }

    public WeatherIcon getWeatherIcon() {
        return mWeatherIcon;
    }

    public WeatherIcon getWeatherIconDayAfterTomorrow() {
        return mWeatherIconDayAfterTomorrow;
    }


    public int getTempDayAfterTomorrowMorning() {
        return mTempDayAfterTomorrowMorning;
    }

    public int getTempDayAfterTomorrowEvening() {
        return mTempDayAfterTomorrowEvening;
    }

    @Nullable
    public WeatherState getWeatherStateDayAfterTomorrow() {
        return mWeatherStateDayAfterTomorrow;
    }

    /**
     * Example: mUpdated = 1,000,000 and now = 1,250,000 gives 950,000 < 1,000,000, so the record
     * is valid. At now = 1,300,000 the left side equals mUpdated, so the record expires exactly
     * five minutes after the update. A null today state fails regardless of age.
     */
    public boolean isValid() {
        return System.currentTimeMillis() - VALIDITY_INTERVAL < mUpdated && mWeatherState != null;
    }

    /**
     * Returns rain unless it is exactly 0, in which case it returns snow. Rain 0 with snow 1.5
     * gives 1.5. Rain 0.2 with snow 3 gives 0.2, because snow is ignored whenever there is any
     * rain.
     */
    public double getPrecipitation() {
        return mRain == 0 ? mSnow : mRain;
    }

    public double getSnow() {
        return mSnow;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * Omits _id, so an insert lets SQLite assign the key and an update leaves the key unchanged.
     * Null states become -1. from(Cursor) reads that -1 back as Unknown.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LAT, mLatitude);
        values.put(COLUMN_LON, mLongitude);
        values.put(COLUMN_COUNTRY, mCountry);
        values.put(COLUMN_LOCATION, mLocation);
        values.put(COLUMN_ROUTE, mRoute ? 1 : 0);
        values.put(COLUMN_TEMPERATURE, mTemperature);
        values.put(COLUMN_RAIN, mRain);
        values.put(COLUMN_SNOW, mSnow);
        values.put(COLUMN_WIND, mWind);
        values.put(COLUMN_WIND_ANGLE, mWindAngle);
        values.put(COLUMN_TEMP_TOMORROW_MORNING, mTempTomorrowMorning);
        values.put(COLUMN_TEMP_TOMORROW, mTempTomorrow);
        values.put(COLUMN_TEMP_TOMORROW_EVENING, mTempTomorrowEvening);
        values.put(COLUMN_TEMP_DAY_AFTER_TOMORROW_MORNING, mTempDayAfterTomorrowMorning);
        values.put(COLUMN_TEMP_DAY_AFTER_TOMORROW, mTempDayAfterTomorrow);
        values.put(COLUMN_TEMP_DAY_AFTER_TOMORROW_EVENING, mTempDayAfterTomorrowEvening);
        // Today's and tomorrow's states use the same null-to -1 rule as the day-after-tomorrow
        // state below. The order of put calls does not matter to ContentValues.
        values.put(COLUMN_WEATHER, mWeatherState == null ? -1 : mWeatherState.ordinal());
        values.put(COLUMN_WEATHER_TOMORROW, mWeatherStateTomorrow == null ? -1 : mWeatherStateTomorrow.ordinal());
        values.put(COLUMN_WEATHER_ICON, mWeatherIcon.ordinal());
        values.put(COLUMN_WEATHER_ICON_TOMORROW, mWeatherIconTomorrow.ordinal());
        values.put(COLUMN_WEATHER_ICON_DAY_AFTER_TOMORROW, mWeatherIconDayAfterTomorrow.ordinal());
        values.put(COLUMN_WEATHER_DAY_AFTER_TOMORROW, mWeatherStateDayAfterTomorrow != null ? mWeatherStateDayAfterTomorrow.ordinal() : -1);
        values.put(COLUMN_UPDATED, mUpdated);
        values.put(COLUMN_POSITION, mPosition);
        values.put(COLUMN_TIME_ZONE, mTimeZone);
        return values;
    }

    /**
     * Writes only when this record has a positive row id and a context is given; otherwise it
     * silently does nothing. The row is matched by _id through DbProvider.WEATHER_URI, and all
     * persisted columns are overwritten with the current field values.
     */
    public void update(@Nullable Context context) {
        if (mId > 0 && context != null) {
            context.getContentResolver().update(DbProvider.WEATHER_URI, toContentValues(), "_id" + " = ? ", new String[]{String.valueOf(getId())});
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public long getUpdated() {
        return mUpdated;
    }

    /**
     * Write order is the contract with the Parcel constructor and must stay identical to its read
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.mLatitude);
        dest.writeDouble(this.mLongitude);
        dest.writeString(this.mLocation);
        dest.writeString(this.mCountry);
        dest.writeByte(this.mRoute ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mId);
        dest.writeInt(this.mTemperature);
        dest.writeDouble(this.mWind);
        dest.writeDouble(this.mWindAngle);
        dest.writeDouble(this.mRain);
        dest.writeDouble(this.mSnow);
        dest.writeInt(this.mTempTomorrowMorning);
        dest.writeInt(this.mTempTomorrowEvening);
        dest.writeInt(this.mTempDayAfterTomorrowMorning);
        dest.writeInt(this.mTempDayAfterTomorrowEvening);
        dest.writeLong(this.mUpdated);
        dest.writeInt(this.mPosition);
        dest.writeString(this.mTimeZone);
        // The six enum ints go in this order: tomorrow, today, day after tomorrow, each as state
        // then icon. A null is written as FORECAST_INVALID.
        dest.writeInt(this.mWeatherStateTomorrow == null ? FORECAST_INVALID : this.mWeatherStateTomorrow.ordinal());
        dest.writeInt(this.mWeatherIconTomorrow == null ? FORECAST_INVALID : this.mWeatherIconTomorrow.ordinal());
        dest.writeInt(this.mWeatherState == null ? FORECAST_INVALID : this.mWeatherState.ordinal());
        dest.writeInt(this.mWeatherIcon == null ? FORECAST_INVALID : this.mWeatherIcon.ordinal());
        dest.writeInt(this.mWeatherStateDayAfterTomorrow == null ? FORECAST_INVALID : this.mWeatherStateDayAfterTomorrow.ordinal());
        dest.writeInt(this.mWeatherIconDayAfterTomorrow == null ? FORECAST_INVALID : this.mWeatherIconDayAfterTomorrow.ordinal());
        // The average temperatures for tomorrow and the day after come last, matching the final
        // two reads in the Parcel constructor.
        dest.writeInt(this.mTempTomorrow);
        dest.writeInt(this.mTempDayAfterTomorrow);
    }

    /**
     * 0 means the Parcel carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
