/*
 * Runs reads and writes of clock_cache rows on a dedicated HandlerThread, using one
 * SQLiteOpenHelper shared by all instances that creates the table on first open. insertOrUpdate,
 * delete and get are posted as tasks and run in posting order on that thread, with get reporting
 * through a callback on the same thread. onDestroy stops the thread, and any later call starts a
 * new one through checkHandler.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ClockDbHelper {

    private static final int DB_VERSION = 1;
    /**
     * Shared by every instance and created lazily from the application context.
     */
    private static SQLiteOpenHelper sDbHelper;

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private final Context mContext;


    public static SQLiteOpenHelper getDbHelper(Context context){
        if (sDbHelper == null){
            sDbHelper = new SQLiteOpenHelper(context.getApplicationContext(), ClockCache.DB_NAME ,null, DB_VERSION, null) {
                @Override
                public void onCreate(SQLiteDatabase database) {
                    database.execSQL(ClockCache.CREATE_SCRIPT);
                }

                @Override
                public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

                }
            };
        }
        return sDbHelper;
    }

    public ClockDbHelper(Context context){
        mContext = context;
        onCreate();
        // Opening the database here creates the table on the calling thread if it is missing,
        // before any background task runs.
        getDbHelper(mContext).getWritableDatabase();
    }

    public void onCreate() {
        initHandler();
    }

    public void insertOrUpdate(@NonNull ContentValues contentValues, int id) {
        checkHandler();
        // Update by id first, and insert only when no row matched; both run in the same task, so a
        // get posted afterwards sees the written row.
        mHandler.post(() -> {
            // try update first
            int affectedRows = getDbHelper(mContext).getWritableDatabase()
                    .update(ClockCache.DB_NAME, contentValues, ClockCache.FIELD_ID + " = ?", new String[]{String.valueOf(id)});

            // if was not updated it is necessary to insert
            boolean wasUpdated = affectedRows > 0;
            if (!wasUpdated) {
                getDbHelper(mContext).getWritableDatabase()
                        .insert(ClockCache.DB_NAME, null, contentValues);
            }
        });
    }

    public void delete(int id) {
        checkHandler();
        mHandler.post(() ->
                // delete it
                getDbHelper(mContext).getWritableDatabase()
                        .delete(ClockCache.DB_NAME, ClockCache.FIELD_ID + " = ?",
                                new String[]{String.valueOf(id)})
        );
    }

    @Nullable
    public void get(int id, @NonNull DataInterface dataInterface) {
        checkHandler();
        mHandler.post(() -> {
            Cursor cursor = getDbHelper(mContext).getReadableDatabase()
                    .query(ClockCache.DB_NAME, null, ClockCache.FIELD_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
            ClockCache clockCache = null;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                clockCache = new ClockCache(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
            dataInterface.onData(clockCache);
        });
    }

    private void checkHandler(){
        // Lets calls made after onDestroy restart the thread instead of failing on a null handler.
        if (mHandler == null){
            initHandler();
        }
    }

    public void onDestroy() {
        if (mHandlerThread != null){
            // quitSafely lets tasks already posted finish, so writes queued before destroy still
            // run.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mHandler = null;
        }
    }

    private void initHandler(){
        mHandlerThread = new HandlerThread("clock-db-thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public interface DataInterface{
        @Nullable
        void onData(ClockCache clockCache);
    }
}
