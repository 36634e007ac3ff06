/*
 * Maps one stopwatch record between a row of the clock_cache table and an object: the Cursor
 * constructor reads a row, toContentValues produces values for writing one, and CREATE_SCRIPT
 * defines the table both rely on. The stopwatch state is stored as its enum ordinal.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.db;

import android.content.ContentValues;
import android.database.Cursor;

import cz.quatano.android.oneapp.addon.otherwidgets.widgets.ClockWidget;

public class ClockCache {

    public static final String DB_NAME = "clock_cache";

    public static final String FIELD_ID = "_id";
    private static final String FIELD_TIME_TOTAL = "time_total";
    private static final String FIELD_STATE = "state";
    private static final String FIELD_TIME_START = "time_start";

    /**
     * The table name in the script is written out and must stay equal to DB_NAME, which the
     * queries use.
     */
    public static final String CREATE_SCRIPT = "CREATE TABLE clock_cache (" +
            "_id integer primary key autoincrement, " +
            "time_total integer, " +
            "state integer, " +
            "time_start integer)";

    private int mId;
    private long mTimeTotal;
    private long mTimeStart;
    private ClockWidget.StopwatchState mStopwatchState;

    /**
     * tt becomes the total time and tc the start time.
     */
    public ClockCache(int id,long tt, long tc, ClockWidget.StopwatchState state){
        mId = id;
        mTimeTotal = tt;
        mTimeStart = tc;
        mStopwatchState = state;
    }

    /**
     * Expects the cursor to be positioned on a row; a missing column makes getColumnIndex return
     * -1.
     */
    public ClockCache(Cursor cursor){
        mId = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
        mTimeTotal = cursor.getLong(cursor.getColumnIndex(FIELD_TIME_TOTAL));
        mTimeStart = cursor.getLong(cursor.getColumnIndex(FIELD_TIME_START));
        // The stored integer indexes the enum's values, so reordering the constants changes what
        // existing rows mean, and an out-of-range number throws.
        mStopwatchState = ClockWidget.StopwatchState.values()[cursor.getInt(cursor.getColumnIndex(FIELD_STATE))];
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public long getTimeTotal() {
        return mTimeTotal;
    }

    public void setTimeTotal(long timeTotal) {
        mTimeTotal = timeTotal;
    }

    public long getTimeStart() {
        return mTimeStart;
    }

    public void setTimeStart(long timeStart) {
        mTimeStart = timeStart;
    }

    public ClockWidget.StopwatchState getStopwatchState() {
        return mStopwatchState;
    }

    public void setStopwatchState(ClockWidget.StopwatchState stopwatchState) {
        mStopwatchState = stopwatchState;
    }

    public ContentValues toContentValues(){
        ContentValues contentValues = new ContentValues();
        // The id is included, so an insert after a failed update keeps the same id that later
        // updates and deletes match on.
        contentValues.put(FIELD_ID, mId);
        contentValues.put(FIELD_STATE, mStopwatchState.ordinal());
        contentValues.put(FIELD_TIME_START, mTimeStart);
        contentValues.put(FIELD_TIME_TOTAL, mTimeTotal);
        return contentValues;
    }
}
