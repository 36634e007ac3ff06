/*
 * Counts the problem warnings of every car that is not deleted and shows the total on the app menu
 * badge. As a ContentObserver it runs onChange on a worker thread. update() or a change on the car
 * table reloads the VIN list, and any change recounts the warnings for the cached VINs. Each
 * query's cursor stays open per URI with this observer registered, so later provider changes
 * trigger a recount. The badge is set on the main thread.
 */
package cz.quatano.android.oneapp.mycar.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.mycar.AddonManifest;
import cz.quatano.android.oneapp.mycar.db.DbProvider;

import java.util.ArrayList;
import java.util.Hashtable;

public class CarProblemsMenuBadgeCounter extends ContentObserver {
    /**
     * The projection is also the column name used to read the count back.
     */
    private static final String COUNT_ID = "count(_id)";
    private final Context mContext;
    /**
     * This handler is created on the first construction and shared by every instance. Its thread
     * is never quit.
     */
    private static Handler sThreadHandler;
    /**
     * At most one open cursor per URI, each with this observer registered.
     */
    private final Hashtable<Uri, Cursor> mCursors;
    /**
     * The VINs from the last car reload. They are reused when only the problems table changes.
     */
    private String[] mVins;

    private static Handler createHandler(){
        if(sThreadHandler==null){
            HandlerThread workerThread = new HandlerThread(CarProblemsMenuBadgeCounter.class.getName());
            workerThread.start();
            sThreadHandler = new Handler(workerThread.getLooper());
        }
        return sThreadHandler;
    }

    public CarProblemsMenuBadgeCounter(Context context) {
        super(createHandler());
        mContext = context.getApplicationContext();
        mCursors = new Hashtable<>();
    }

    public void update() {
        // Passing the car URI forces a VIN reload before the count.
        dispatchChange(true, CarEntity.CONTENT_URI);
    }

    @Override
    public void onChange(boolean selfChange, @Nullable Uri uri) {
        super.onChange(selfChange, uri);

        // A change on the problems URI skips the car query and counts against the cached VINs.
        if(uri==null || uri.equals(CarEntity.CONTENT_URI)) {
            mVins = updateCars();
        }

        // With no VINs the badge is set to 0 without a count query.
        int count = mVins!=null ? updateErrorsCount(mVins) : 0;
        updateBadge(count);
    }

    @Nullable
    private String[] updateCars() {
        // Only the vin column is read, for cars whose status is not DELETED.
        Cursor updatedCarCursor = loadCursor(CarEntity.CONTENT_URI, new String[] {"vin"}, "status <> ?"
                , new String[] {CarEntity.Status.DELETED.name()});
        if(updatedCarCursor != null && updatedCarCursor.moveToFirst()) {
            ArrayList<String> vins = new ArrayList<>();
            do {
                String vin = CursorUtils.getString(updatedCarCursor, "vin", null);
                if(vin!=null) {
                    vins.add(vin);
                }
            } while (updatedCarCursor.moveToNext());
            // If every row has a null VIN, the result is null rather than an empty array.
            if(!vins.isEmpty()) {
                return vins.toArray(new String[vins.size()]);
            }
        }
        return null;
    }

    private int updateErrorsCount(@Nullable String[] mVins) {
        // For example, two VINs give "warn_id NOT NULL AND vin_code IN (?, ?)", with the VINs as
        // the arguments. A null or empty array leaves only "warn_id NOT NULL".
        StringBuilder warnCountBuilder = new StringBuilder("warn_id");
        warnCountBuilder.append(" NOT NULL");
        if(mVins != null && mVins.length > 0) {
            warnCountBuilder.append(" AND ");
            warnCountBuilder.append("vin_code");
            warnCountBuilder.append(" IN (");
            for(int i=0; i<mVins.length; i++) {
                if(i > 0) {
                    warnCountBuilder.append(", ");
                }
                warnCountBuilder.append("?");
            }
            warnCountBuilder.append(")");
        }

        Cursor carProblemsCountCr = loadCursor(
                DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI
                , new String[] {COUNT_ID}
                , warnCountBuilder.toString()
                , mVins);
        int warnCount = 0;
        if(carProblemsCountCr != null && carProblemsCountCr.moveToFirst()) {
            // Reads the single aggregate row. If the column is missing it falls back to 0.
            warnCount = CursorUtils.getInteger(carProblemsCountCr, COUNT_ID, 0);
        }
        return warnCount;
    }

    @Nullable
    private Cursor loadCursor(Uri uri, @Nullable String[] projection, @Nullable String where, @Nullable String[] args) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(uri, projection, where, args, null);

            if(cursor!=null) {
                try {
                    // getCount makes the cursor run its query, so a failure shows up here. In that
                    // case the cursor is discarded instead of being registered.
                    cursor.getCount();
                    cursor.registerContentObserver(this);
                } catch (Exception e) {
                    CursorUtils.closeCursor(cursor);
                    cursor = null;
                }
            }
        } finally {
            // Keeps the latest cursor per URI open so its observer stays registered. The cursor it
            // replaces is closed; a failed query (null) drops it, as the table holds no null.
            CursorUtils.closeCursor(cursor != null ? mCursors.put(uri, cursor) : mCursors.remove(uri));
        }
        return cursor;
    }

    private void updateBadge(int badgeNumber) {
        // Badge state is touched only on the main thread. The count is captured by value.
        ThreadUtils.runOnMainThread(() -> AddonManifest.getAppMenuScreenInfo().setBadgeValue(badgeNumber), null);
    }
}
