/*
 * Loads the record values for a car, keyed by the start time of its newest qualifying ride, and
 * caches them until reset. A one-row ride cursor stays open with an observer, so ride changes
 * reload the records. isRide reports whether that cursor found a ride.
 */
package cz.quatano.android.oneapp.addon.drive.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import cz.quatano.android.oneapp.addon.drive.db.RecordEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import timber.log.Timber;

public class RecordsLoader extends AsyncTaskLoader<RecordEntry> {

    private final Loader<RecordEntry>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private RecordEntry mEntry;
    private Cursor mDriveCursor;
    private final String mVin;

    public RecordsLoader(final Context context, final String vin) {
        super(context);
        mVin = vin;
    }

    @Override
    public RecordEntry loadInBackground() {
        System.currentTimeMillis();

        // Stays 0 when no qualifying ride exists or the query failed, and RecordEntry is still
        // built with it.
        long startTime = 0;
        final Cursor cursor = getDriveCursor();
        if (cursor != null && cursor.moveToFirst()) {
            startTime = CursorUtils.getLong(cursor, "start_time", 0L);
        }

        return new RecordEntry(getContext().getContentResolver(),
            startTime, mVin);
    }

    @Nullable
    private Cursor getDriveCursor() {
        Cursor cursor = null;
        try {
            // Same ride filter as the graph loader, but only start_time is read, and LIMIT 1 in
            // the sort clause keeps just the newest ride.
            cursor = getContext().getContentResolver().query(RideEntry.CONTENT_URI,
                new String[]{"start_time"},
                "vin = ? AND ((total_distance >= 100) AND (is_visible IS NULL OR is_visible = 1) AND (logbookVisible IS NULL OR logbookVisible = 1))",
                new String[]{mVin},
                "start_time DESC LIMIT 1");
            if (cursor != null) {
                cursor.getCount();
                cursor.registerContentObserver(mObserver);
            }
        } catch (RuntimeException e) {
            CursorUtils.closeCursor(cursor);
            cursor = null;
            Timber.e(e, "Could not get last Ride start time");
        } finally {
            // Runs on both paths, so the held cursor is always replaced, by null after a failure.
            CursorUtils.closeCursor(mDriveCursor);
            mDriveCursor = cursor;
        }

        return cursor;
    }

    @Override
    public void deliverResult(final RecordEntry data) {
        if (isReset()) {
            return;
        }

        // While stopped the result is only cached, and the next onStartLoading delivers it.
        if (isStarted()) {
            super.deliverResult(data);
        }

        mEntry = data;
    }

    @Override
    protected void onStartLoading() {
        if (mEntry != null) {
            deliverResult(mEntry);
        }

        if (takeContentChanged() || mEntry == null) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        CursorUtils.closeCursor(mDriveCursor);
        mDriveCursor = null;
        mEntry = null;
    }

    public boolean isRide() {
        // True only when the last load found a ride and its cursor is still open; after onReset it
        // is false.
        return mDriveCursor != null && !mDriveCursor.isClosed() && mDriveCursor.getCount() > 0;
    }
}
