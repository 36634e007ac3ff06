/*
 * Exercises the weather cache table through the addon's content provider in three ways: the
 * upgrade of a first-version database file, deletion by a row URI, and a parsed forecast's round
 * trip through a table row and through a Parcel. The upgrade test writes the old schema directly
 * with SQLiteDatabase before the provider opens the file. It then drives the job scheduler until
 * the temperature refresh it queued has run. stored() is the common read path: it queries by
 * location, requires a row and maps it with WeatherCache.from.
 */
package cz.quatano.oneapp.weather.car.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.google.gson.Gson;

import cz.quatano.android.oneapp.addonlib.mib.data.additional.WeatherResponse;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherIcon;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherState;
import cz.quatano.oneapp.weather.WeatherTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import phone.JobSchedulerStandIn;

/**
 * The weather cache table: what a row keeps of a forecast, and the upgrade of an older table with
 * the refresh of the cached temperatures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherTestApp.class, shadows = JobSchedulerStandIn.class)
public class WeatherDbTest {

    /**
     * The Robolectric application, configured as WeatherTestApp; every insert, query and delete
     * goes through its content resolver.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Returns the first row whose location equals the given name and fails the test if there is
     * none. The cursor is closed on return, after WeatherCache.from has read the row.
     */
    private WeatherCache stored(String city) {
        try (Cursor cursor = mContext.getContentResolver().query(DbProvider.WEATHER_URI, null, "location = ?",
                new String[] {city}, null)) {
            assertTrue(cursor.moveToFirst());
            return WeatherCache.from(cursor);
        }
    }

    @Test
    public void upgradeKeepsPlacesAndRefreshesTomorrowFromTheEvening() throws Exception {
        // the table of the first version: no icons and no daily temperatures yet
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath("weather"), null);
        // The first-version schema is written by hand and the version set to 1 before the provider
        // touches the file, so opening it through the provider meets an old table rather than
        // creating a new one.
        old.execSQL("create table weather_cache (_id integer primary key autoincrement,lat real,lon real,location text,"
                + "country text,route integer,temperature integer,wind real,rain real,show real,angle real,tmp_tmr_mor integer,"
                + "tmp_tmw_eve integer,tmp_dat_mor integer,tmp_dat_eve integer,weather integer,weather_tmr integer,"
                + "weather_dat integer,updated integer,position integer,time_zone text)");
        // The row holds evening temperatures 20 for tomorrow and 19 for the day after, and a
        // day-after weather of -1; these feed the default and refresh checks below.
        old.execSQL("insert into weather_cache (lat,lon,location,country,route,temperature,tmp_tmr_mor,tmp_tmw_eve,"
                + "tmp_dat_mor,tmp_dat_eve,weather,weather_tmr,weather_dat,updated,position) "
                + "values (48.208,16.373,'Vienna','Austria',0,24,14,20,13,19,0,6,-1,1000,0)");
        // setVersion stores 1 as the database's user_version; closing releases the file for the
        // provider.
        old.setVersion(1);
        old.close();

        // opened by the addon: the place is kept, the new columns take their defaults
        WeatherCache vienna = stored("Vienna");
        // The current temperature 24 survives the upgrade. The icon, which has no old column,
        // comes back as icon_unknown, and the stored -1 for the day after reads as
        // WeatherState.Unknown.
        assertEquals(24, vienna.getTemperature());
        assertEquals(WeatherIcon.icon_unknown, vienna.getWeatherIcon());
        assertEquals(WeatherState.Unknown, vienna.getWeatherStateDayAfterTomorrow());
        // Tomorrow's temperature reads 0 here although the old row holds 14 and 20 for tomorrow;
        // it is filled only by the refresh job checked below.
        assertEquals(0, vienna.getTemperatureTomorrow());

        // the refresh of the cached temperatures was handed to the job scheduler, which runs its work
        JobScheduler scheduler = mContext.getSystemService(JobScheduler.class);
        // Any pending job whose service is UpdateTemperatureDataService counts; other jobs may be
        // queued as well.
        boolean enqueued = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            enqueued |= job.getService().getClassName().equals(UpdateTemperatureDataService.class.getName());
        }
        assertTrue(enqueued);
        // Idles the main looper and sleeps in 50 ms steps, at most 200 times (about 10 s), until
        // no job is pending. If the queue never drains, the loop simply ends and the asserts below
        // fail.
        for (int i = 0; i < 200 && !scheduler.getAllPendingJobs().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        vienna = stored("Vienna");
        // The refresh takes both days from the evening columns: 20 from tmp_tmw_eve and 19 from
        // tmp_dat_eve, not the morning 14 and 13.
        assertEquals(20, vienna.getTemperatureTomorrow());
        assertEquals(19, vienna.getTemperatureDayAfterTomorrow());
    }

    @Test
    public void rowUriDeletesOnlyItsRow() {
        // insert returns the URI of the new row, which addresses Munich alone below; a row is
        // accepted with a null forecast.
        Uri munich = mContext.getContentResolver().insert(DbProvider.WEATHER_URI,
                new WeatherCache(48.137, 11.575, "Munich", "Germany", false, null, 0, null).toContentValues());
        mContext.getContentResolver().insert(DbProvider.WEATHER_URI,
                new WeatherCache(48.208, 16.373, "Vienna", "Austria", false, null, 1, null).toContentValues());
        // Deleting by the row URI reports exactly one row removed, and the other place's row is
        // still readable with its country.
        assertEquals(1, mContext.getContentResolver().delete(munich, null, null));
        assertEquals("Austria", stored("Vienna").getCountry());
    }

    @Test
    public void forecastSurvivesTableAndParcel() {
        // today clouds, tomorrow without a weather entry, the day after clear
        String json = "{\"city\":{\"name\":\"Munich\",\"coord\":{\"lat\":48.137,\"lon\":11.575}},\"list\":["
                + "{\"temp\":{\"day\":-3.8,\"eve\":-5.2,\"morn\":-6.1},\"speed\":2.7,\"deg\":60,"
                + "\"weather\":[{\"id\":803,\"main\":\"Clouds\",\"icon\":\"04d\"}]},"
                + "{\"temp\":{\"day\":1.4,\"eve\":-0.5,\"morn\":-3.9}},"
                + "{\"temp\":{\"day\":4.6,\"eve\":2.9,\"morn\":-0.8},\"weather\":[{\"id\":800,\"main\":\"Clear\",\"icon\":\"01d\"}]}]}";
        // Position 2 and the time zone passed here are checked again once the row is read back.
        WeatherCache cache = new WeatherCache(48.137, 11.575, "Munich", "Germany", false,
                new Gson().fromJson(json, WeatherResponse.class).toWeather(), 2, "Europe/Berlin");
        assertTrue(cache.isValid());
        assertEquals(-3, cache.getTemperature());
        // Straight from the parsed forecast, the day without a weather entry has a null state.
        assertNull(cache.getWeatherStateTomorrow());

        mContext.getContentResolver().insert(DbProvider.WEATHER_URI, cache.toContentValues());
        WeatherCache row = stored("Munich");
        assertEquals(WeatherState.Clouds, row.getWeatherState());
        assertEquals(WeatherIcon.icon_04d, row.getWeatherIcon());
        // a missing state is kept as "unknown"
        assertEquals(WeatherState.Unknown, row.getWeatherStateTomorrow());
        assertEquals(WeatherIcon.icon_unknown, row.getWeatherIconTomorrow());
        assertEquals(WeatherState.Clear, row.getWeatherStateDayAfterTomorrow());
        assertEquals(WeatherIcon.icon_01d, row.getWeatherIconDayAfterTomorrow());
        assertEquals(1, row.getTemperatureTomorrow());
        assertEquals(0, row.getTempTomorrowEvening());
        assertEquals(4, row.getTemperatureDayAfterTomorrow());
        assertEquals(2, row.getTempDayAfterTomorrowEvening());
        assertEquals(2.7, row.getWind(), 1e-9);
        assertEquals(2, row.getPosition());
        assertEquals("Europe/Berlin", row.getTimeZone());
        // The updated stamp set when the object was built is stored and read back unchanged.
        assertEquals(cache.getUpdated(), row.getUpdated());

        // through a parcel (a page's arguments) a missing state stays missing
        Parcel parcel = Parcel.obtain();
        cache.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start of what writeToParcel wrote; recycle
        // then hands the parcel back.
        parcel.setDataPosition(0);
        WeatherCache copy = WeatherCache.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(WeatherState.Clouds, copy.getWeatherState());
        // Unlike the table, which turns a missing state into Unknown, the parcel keeps it null.
        assertNull(copy.getWeatherStateTomorrow());
        assertEquals(WeatherIcon.icon_01d, copy.getWeatherIconDayAfterTomorrow());
        assertEquals(1, copy.getTemperatureTomorrow());
        assertEquals(4, copy.getTemperatureDayAfterTomorrow());
        assertEquals("Germany", copy.getCountry());
        assertEquals("Europe/Berlin", copy.getTimeZone());
        assertTrue(copy.isValid());
    }
}
