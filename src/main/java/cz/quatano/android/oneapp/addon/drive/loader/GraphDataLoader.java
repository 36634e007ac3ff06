/*
 * Loads graph data for one telemetry over a car's qualifying rides in the background and caches it
 * until reset. The rides cursor and a TelemetryHelper for the vin are handed to GraphData. The
 * cursor stays open with an observer, so changes to ride data trigger a reload.
 */
package cz.quatano.android.oneapp.addon.drive.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.model.graph.GraphData;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

/**
 * Loads graph data of one telemetry for the rides of a car
 */
public class GraphDataLoader extends AsyncTaskLoader<GraphData> {

    private final Loader<GraphData>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private GraphData mCached;
    private Cursor mCursor;
    private final TelemetryHelper.Telemetry mTelemetry;
    private final String mVin;

    public GraphDataLoader(final Context context, final String vin, final TelemetryHelper.Telemetry telemetry) {
        super(context);
        mVin = vin;
        mTelemetry = telemetry;
    }

    @Override
    public GraphData loadInBackground() {
        // The cache is set here rather than in deliverResult, and onStartLoading redelivers it on
        // the next start.
        mCached = new GraphData(mTelemetry, getRidesCursor(),
            new TelemetryHelper(getContext(), mVin));

        return mCached;
    }

    @Override
    protected void onStartLoading() {
        if (mCached != null) {
            deliverResult(mCached);
        }

        if (takeContentChanged() || mCached == null) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        CursorUtils.closeCursor(mCursor);
        mCursor = null;
        mCached = null;
    }

    @Nullable
    private Cursor getRidesCursor() {
        Cursor cursor = null;
        // A telemetry without a ride average column gets no query, so GraphData receives null and
        // the old cursor is still closed.
        if (mTelemetry.mRideAvgColumn != null) {
            // Selects this vin's rides that have a value in the telemetry's column and a total
            // distance of at least 100 and are not hidden by either visibility flag, newest first.
            cursor = getContext().getContentResolver()
                .query(
                    RideEntry.CONTENT_URI,
                    null,
                    "vin"
                        + " = ? AND "
                        + mTelemetry.mRideAvgColumn
                        + " IS NOT NULL"
                        + " AND "
                        + "total_distance"
                        + " IS NOT NULL"
                        + " AND ("
                        + "(total_distance >= 100) AND (is_visible IS NULL OR is_visible = 1) AND (logbookVisible IS NULL OR logbookVisible = 1)"
                        + ")",
                    new String[]{mVin},
                    "start_time" + " DESC");
            if (cursor != null) {
                // getCount makes the cursor run its query now, on the background thread.
                cursor.getCount();
                cursor.registerContentObserver(mObserver);
            }
        }
        CursorUtils.closeCursor(mCursor);
        mCursor = cursor;
        return cursor;
    }
}
