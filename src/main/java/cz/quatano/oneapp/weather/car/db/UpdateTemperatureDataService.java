package cz.quatano.oneapp.weather.car.db;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import cz.quatano.oneapp.weather.Application;

import timber.log.Timber;

/**
 * Job service that updates the cached tomorrow and day-after-tomorrow temperatures
 * with their evening values.
 */
public class UpdateTemperatureDataService extends JobIntentService {

    /** Unique job ID for this service. */
    private static final int JOB_ID = 10000;

    /**
     * Enqueue work to this JobService.
     *
     * @param context app context
     * @param intent  work.
     */
    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService requires the same job ID on every enqueue for this class.
        enqueueWork(context, UpdateTemperatureDataService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Copy the evening temperatures into the tomorrow and day-after-tomorrow columns
        SQLiteDatabase sqLiteDatabase = Application.getInstance().getDbHelper().getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            // There is no WHERE clause, so every cached row takes its own evening values.
            String updateTmr = "UPDATE " + "weather_cache" + " SET "
                    + "temperature_tmr" + "=" + "tmp_tmw_eve" + ", "
                    + "temperature_dat" + "=" + "tmp_dat_eve";
            // This writes straight to the database rather than through DbProvider, so no content
            // observers are notified.
            sqLiteDatabase.execSQL(updateTmr);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // The failure is only logged. The job still completes and is not retried.
            Timber.e(e, "Exception when applying weather data update - rollback");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }
}
