/*
 * Weather add-on application that exposes itself through a static instance and owns the SQLite
 * helper for the weather_cache table. sInstance is set in onCreate, so getInstance returns null
 * until then. getDbHelper creates the helper lazily: new installs get the full version 3 schema,
 * and databases at version 1 or 2 are migrated in place, which also queues a background job.
 * Foreground and mode changes are ignored.
 */
package cz.quatano.oneapp.weather;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherIcon;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.oneapp.weather.car.db.UpdateTemperatureDataService;

public class Application extends AddonApplication {

  /**
   * Raising this makes onUpgrade run with the previous value; the switch needs a matching case, or
   * existing databases keep their old schema.
   */
  private static final int DB_VERSION = 3;
  private static final String DB_NAME = "weather";

  public Application(Context context, AddonApplicationHelper helper, cz.quatano.android.oneapp.addonlib.manifest.AddonManifest manifest) {
    super(context, helper, manifest);
  }


  private static Application sInstance;
  public static Application getInstance() {
    return sInstance;
  }

  @Override
  public void onCreate() {
    sInstance = this;
  }

  private SQLiteOpenHelper mDbHelper;
  public SQLiteOpenHelper getDbHelper() {
    // Created on the first call; later calls return the same helper.
    if (mDbHelper == null) {
      mDbHelper = new SQLiteOpenHelper(getApplicationContext(), DB_NAME, null, DB_VERSION, null) {
        @Override
        public void onCreate(SQLiteDatabase db) {
          // New installs get every column at once, including the ones the upgrades add, so
          // onUpgrade never runs for them.
          db.execSQL("create table weather_cache (_id integer primary key autoincrement,lat real,lon real,location text,country text,route integer,temperature integer,wind real,rain real,show real,angle real,tmp_tmr_mor integer,temperature_tmr integer,tmp_tmw_eve integer,tmp_dat_mor integer,temperature_dat integer,tmp_dat_eve integer,weather integer,weather_tmr integer,weather_dat integer,updated integer,position integer,ic_weather integer,ic_weather_tmr integer,ic_weather_dat integer,time_zone text )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
          // Cases fall through so every later migration step is applied too
          switch (oldVersion) {
            // For example, oldVersion 1 runs all five ALTER statements and queues the service,
            // while oldVersion 2 runs only the last two and queues it.
            case 1:
              // Existing rows get the ordinal of icon_unknown, so stored icons are numbers that
              // depend on the enum's order.
              db.execSQL("ALTER TABLE weather_cache ADD ic_weather integer DEFAULT(" + WeatherIcon.icon_unknown.ordinal() + ")");
              db.execSQL("ALTER TABLE weather_cache ADD ic_weather_tmr integer DEFAULT(" + WeatherIcon.icon_unknown.ordinal() + ")");
              db.execSQL("ALTER TABLE weather_cache ADD ic_weather_dat integer DEFAULT(" + WeatherIcon.icon_unknown.ordinal() + ")");
            case 2:
              // Existing rows read 0 in the new temperature columns until something writes them.
              db.execSQL("ALTER TABLE weather_cache ADD temperature_tmr integer DEFAULT(0)");
              db.execSQL("ALTER TABLE weather_cache ADD temperature_dat integer DEFAULT(0)");
              // Runs inside onUpgrade, during the first database open after an upgrade, and uses
              // the application context instead of any caller's context.
              UpdateTemperatureDataService.enqueueWork(getApplicationContext(), new Intent(getApplicationContext(), UpdateTemperatureDataService.class));
          }
        }
      };
    }

    return mDbHelper;
  }

  @Override
  public void onForegroundChanged(boolean inForeground) {

  }

  @Override
  public void onApplicationModeChanged(ApplicationMode newMode) {

  }
}
