/*
 * Stores acceleration records in one SQLite table and exposes reads and writes as RxJava
 * Observables built from Callables. Each public method does its database work as soon as it is
 * called and wraps only the finished value. The insert or query therefore happens before any
 * subscriber exists, on the caller's thread. Saving a record synchronously notifies the registered
 * listeners, such as the car tabs, and then starts a background sync job. The reads return all
 * records of one type sorted by time, or the rank of one record among records of its type.
 */
package cz.quatano.android.oneapp.addon.acceleration.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cz.quatano.android.oneapp.addon.acceleration.Application;
import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.addon.acceleration.sync.AccelerationSyncJob;
import cz.quatano.android.oneapp.addon.acceleration.util.RxUtil;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJob;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

import timber.log.Timber;

/**
 * Class for working with local data base
 *
 */

public class AccelerationRecordDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this version makes onUpgrade drop and recreate the table, which discards all stored
     * records.
     */
    public static final int DB_VERSION = 5;
    public static final String TABLE_NAME = "ACCELERATION_RECORDS";
    public static final String COLUMN_NAME_TIME = "time";
    public static final String COLUMN_NAME_REACTION = "reaction";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    public static final String COLUMN_NAME_RECORD_TYPE = "record_type";
    public static final String COLUMN_NAME_ID = "_ID";
    public static final String COLUMN_NAME_VIN = "vin";
    public static final String COLUMN_NAME_REMOTE_ID = "remote_id";

    private static final String COLUMN_TYPE_ID = " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
    private static final String COLUMN_TYPE_TIME = " INTEGER";
    private static final String COLUMN_TYPE_TIMESTAMP = " INTEGER";
    private static final String COLUMN_TYPE_RECORD_TYPE = " INTEGER";
    private static final String COLUMN_TYPE_REACTION = " INTEGER";
    private static final String COLUMN_TYPE_VIN = "TEXT";
    private static final String COLUMN_TYPE_REMOTE_ID = "TEXT";
    private static final String COMMA_SEPARATOR = ",";
    private static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
    private static final String DB_NAME = "Acceleration.db";
    /**
     * IF NOT EXISTS lets onCreate run again from onUpgrade without failing when the table is still
     * present.
     */
    private static final String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            "(" +
            COLUMN_NAME_ID + " " + COLUMN_TYPE_ID +
            COMMA_SEPARATOR +
            COLUMN_NAME_RECORD_TYPE + " " + COLUMN_TYPE_RECORD_TYPE +
            COMMA_SEPARATOR +
            COLUMN_NAME_TIME + " " + COLUMN_TYPE_TIME +
            COMMA_SEPARATOR +
            COLUMN_NAME_TIMESTAMP + " " + COLUMN_TYPE_TIMESTAMP +
            COMMA_SEPARATOR +
            COLUMN_NAME_REACTION + " " + COLUMN_TYPE_REACTION +
            COMMA_SEPARATOR +
            COLUMN_NAME_VIN + " " + COLUMN_TYPE_VIN +
            COMMA_SEPARATOR +
            COLUMN_NAME_REMOTE_ID + " " + COLUMN_TYPE_REMOTE_ID +
            ");";

    /**
     * Listeners are kept in a set, so adding the same listener twice registers it once, and a
     * single remove unregisters it.
     */
    private final HashSet<OnDbChangeListener> mListeners = new HashSet<>();
    private SQLiteDatabase db;
    /**
     * The columns read for every record; cursorToAccelerationRecord looks up each one by name.
     */
    private String[] PROJECTION_FULL = {
            COLUMN_NAME_ID,
            COLUMN_NAME_RECORD_TYPE,
            COLUMN_NAME_TIME,
            COLUMN_NAME_REACTION,
            COLUMN_NAME_TIMESTAMP,
            COLUMN_NAME_VIN,
            COLUMN_NAME_REMOTE_ID
    };

    public AccelerationRecordDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version increase drops the table; the following create rebuilds it empty, so old
        // rows are not carried over.
        if (newVersion > oldVersion) {
            db.execSQL(DROP_TABLE_QUERY);
        }
        onCreate(db);
    }

    private Callable<Long> saveAccelerationRecord(AccelerationRecord record) {
        Timber.d("Persisting new acceleration record: " + record);
        // Inserts immediately, using the time column as the null-column hack.
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and that value is what the
        // Callable yields.
        long id = getWritableDatabase().insert(TABLE_NAME, COLUMN_NAME_TIME, accelerationRecordToContentValues(record));
        // Listeners run on the thread that called saveRecord, before the Observable is even
        // returned.
        notifyListeners();
        return () -> id;
    }

    private Callable<Integer> createRecordOrderCallable(long id) {
        // Counts records of the same type with a strictly smaller time, which gives a zero-based
        // rank. For example, with times 10, 12, 12 and 15 of one type, both 12s get 1 and the 15
        // gets 3.
        String sql = "SELECT (SELECT count(_ID) FROM ACCELERATION_RECORDS a WHERE a.time < b.time AND a.record_type = b.record_type) FROM ACCELERATION_RECORDS b WHERE b._ID = ?";
        Cursor cursor = getWritableDatabase().rawQuery(sql, new String[]{Long.toString(id)});
        // Stays -1 when no row has the given id.
        int order = -1;
        if (cursor != null && cursor.moveToFirst()) {
            order = cursor.getInt(0);
        }
        CursorUtils.closeCursor(cursor);
        // Copied into a final local so the lambda can capture it.
        int finalOrder = order;
        return () -> finalOrder;
    }

    private Callable<List<AccelerationRecord>> getCallableBestRecords(int recordType) {
        List<AccelerationRecord> records = new ArrayList<>();
        String selection = COLUMN_NAME_RECORD_TYPE + " = ?";
        String[] selectionArgs = {
                String.valueOf(recordType)
        };

        // Returns every record of the type, fastest time first. No row limit is applied, so "best"
        // here means sorted, not trimmed.
        Cursor cursor = getWritableDatabase().query(TABLE_NAME,
                PROJECTION_FULL,
                selection,
                selectionArgs,
                null,
                null,
                AccelerationRecordDbHelper.COLUMN_NAME_TIME + " ASC"
        );

        while (cursor.moveToNext()) {
            records.add(cursorToAccelerationRecord(cursor));
        }
        CursorUtils.closeCursor(cursor);

        // The list is already filled and the cursor closed when the Callable is created.
        return () -> records;
    }

    /**
     * Emits all records of the given type, ordered by ascending time.
     */
    public Observable<List<AccelerationRecord>> getBestRecords(final int recordType) {
        return RxUtil.makeObservable(getCallableBestRecords(recordType));
    }

    public Observable<Long> saveRecord(final AccelerationRecord accelerationRecord) {
        return RxUtil.makeObservable(saveAccelerationRecord(accelerationRecord));
    }

    /**
     * Emits the rank computed above, or -1 for an id that does not exist.
     */
    public Observable<Integer> getRecordOrder(long id) {
        return RxUtil.makeObservable(createRecordOrderCallable(id));
    }

    /**
     * Implemented by views that reload after a save; register and unregister them through
     * addDbChangeListener and removeDbChangeListener.
     */
    public interface OnDbChangeListener {

        /**
         * Fired after a new record has been stored in the DB.
         */
        void onDbChanged();
    }

    /**
     * Maps every column except the autoincrement id, which SQLite assigns on insert.
     */
    private ContentValues accelerationRecordToContentValues(AccelerationRecord accelerationRecord) {
        final ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_TIME, accelerationRecord.getTime());
        values.put(COLUMN_NAME_RECORD_TYPE, accelerationRecord.getRecordType());
        values.put(COLUMN_NAME_REACTION, accelerationRecord.getReaction());
        values.put(COLUMN_NAME_TIMESTAMP, accelerationRecord.getTimestamp());
        values.put(COLUMN_NAME_VIN, accelerationRecord.getVin());
        values.put(COLUMN_NAME_REMOTE_ID, accelerationRecord.getRemoteId());

        return values;
    }

    private AccelerationRecord cursorToAccelerationRecord(Cursor cursor) {

        AccelerationRecord record = new AccelerationRecord();
        record.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID)));
        record.setRecordType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_RECORD_TYPE)));
        record.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
        // Reaction is read through CursorUtils with null as the default, unlike the other columns,
        // which are read directly from the cursor.
        record.setReaction(CursorUtils.getLong(cursor, COLUMN_NAME_REACTION, null));
        record.setTimestamp(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP)));
        record.setVin(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VIN)));
        record.setRemoteId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REMOTE_ID)));

        return record;
    }

    private void notifyListeners() {
        // Callbacks run synchronously in set order, which is unspecified, before the sync thread
        // starts.
        for (OnDbChangeListener listener : mListeners) {
            listener.onDbChanged();
        }

        // sync acceleration results
        new Thread(() -> {
            // Each save starts its own thread for a sync job. Nothing waits for that thread, so
            // saveRecord returns before the sync finishes.
            final AccelerationSyncJob job = new AccelerationSyncJob();
            final AddonSyncJob.AddonSyncJobResult<Long> result = job.synchronize(Application.getInstance(), true);
        }).start();
    }

    public void addDbChangeListener(OnDbChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeDbChangeListener(OnDbChangeListener listener) {
        mListeners.remove(listener);
    }
}
