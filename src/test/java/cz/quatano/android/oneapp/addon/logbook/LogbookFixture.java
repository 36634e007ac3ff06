package cz.quatano.android.oneapp.addon.logbook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;

import java.util.Calendar;

/**
 * The stored data the logbook reads: cars in the platform's car table and rides in the drive
 * addon's ride table, as the drive addon leaves a finished ride (distance in metres, consumption
 * in litres a metre, odometer in whole km).
 */
public final class LogbookFixture {

    public static final String VIN = "TMBJJ7NS0J8000001";
    public static final String OTHER_VIN = "TMBJJ7NS0J8000002";

    private final Context mContext;

    public LogbookFixture(Context context) {
        mContext = context;
    }

    /** A petrol Octavia named by its user. */
    public CarEntity car(String vin, String userName, CarEntity.Status status) {
        ContentValues cv = new ContentValues();
        cv.put(CarEntity.COL_VIN, vin);
        cv.put(CarEntity.COL_USER_NAME, userName);
        cv.put(CarEntity.COL_MODEL_NAME, "OCTAVIA");
        cv.put(CarEntity.COL_ENGINE_TYPE_PRIMARY, "petrol");
        cv.put(CarEntity.COL_STATUS, status.name());
        cv.put(CarEntity.COL_LAST_UPDATE, System.currentTimeMillis());
        mContext.getContentResolver().insert(CarEntity.CONTENT_URI, cv);
        try (Cursor cursor = mContext.getContentResolver().query(CarEntity.CONTENT_URI, null, "vin = ?",
                new String[] {vin}, null)) {
            cursor.moveToFirst();
            return new CarEntity(cursor);
        }
    }

    /** Local time of the given day of March 2024. */
    public static long time(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.MARCH, day, hour, minute, 0);
        return cal.getTimeInMillis();
    }

    /** A finished, visible ride of 6 l/100 km. */
    public ContentValues ride(String vin, long start, long end, double metres) {
        ContentValues cv = new ContentValues();
        cv.put("vin", vin);
        cv.put("start_time", start);
        cv.put("end_time", end);
        cv.put("last_update", end);
        cv.put("total_distance", metres);
        cv.put("drive_time", end - start);
        cv.put("avrg_short_con_pri", 0.00006);
        cv.put("drive_cost_primary", 2.5);
        cv.put("avrg_eco_hmi", 80.0);
        cv.put("odometer_start", 512.0);
        cv.put("odometer_end", 512.0 + Math.round(metres / 1000));
        cv.put("is_visible", true);
        cv.put("logbookVisible", true);
        return cv;
    }

    public long insert(ContentValues ride) {
        return ContentUris.parseId(mContext.getContentResolver().insert(RideEntry.CONTENT_URI, ride));
    }

    public RideEntry read(long id) {
        try (Cursor cursor = mContext.getContentResolver().query(ContentUris.withAppendedId(RideEntry.CONTENT_URI, id),
                null, null, null, null)) {
            cursor.moveToFirst();
            return new RideEntry(cursor);
        }
    }
}
