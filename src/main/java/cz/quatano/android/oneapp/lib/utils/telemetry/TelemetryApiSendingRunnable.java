/*
 * Uploads stored telemetry rows to the server once enough have piled up, then deletes the rows
 * that were sent. run() first counts the stored rows per car id and returns early when the total
 * across all cars is below the threshold. Otherwise it queries each car's rows, streams them as
 * the request body and, only on a successful post, deletes those same rows by their _id. Each
 * cursor is closed in a finally block, so a failing post or delete does not leave it open.
 */
package cz.quatano.android.oneapp.lib.utils.telemetry;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.server.skoda.CarTelemetryServerClient;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TelemetryApiSendingRunnable implements Runnable {

    private static final String COLUMN_COUNT = "count";
    /**
     * Minimum number of stored rows, summed over all cars, before anything is sent; e.g. 60 rows
     * for one car plus 50 for another (110) uploads both cars, while 99 in total sends nothing.
     */
    private static final int SEND_LIMIT = 100;
    /**
     * Upper bound on ids in one "_id IN (...)" delete statement, so a large cursor is removed in
     * batches; e.g. 2500 rows take three deletes of 1000, 1000 and 500.
     */
    private static final int SINGLE_DELETE_MAX_COUNT = 1000;

    private final Context mContext;
    private final ContentResolver mContentResolver;
    private final CarTelemetryServerClient mServerClient;

    /**
     * Takes the context, resolver and server client from the application singleton, so App must
     * already be set up when this runnable is created.
     */
    public TelemetryApiSendingRunnable() {
        mContext = App.getInstance().getApplicationContext();
        mContentResolver = mContext.getContentResolver();
        mServerClient = App.getInstance().getCarTelemetryServerClient();
    }

    @Override
    public void run() {

        List<Pair<String, Integer>> unsentCounts = getUnsentCounts();

        int sum = 0;
        for (Pair<String, Integer> unsentCount : unsentCounts) {
            sum += unsentCount.second;
        }

        if (sum < SEND_LIMIT) {
            return;
        }

        for (Pair<String, Integer> unsentCount : unsentCounts) {

            String carId = unsentCount.first;
            Cursor unsentMetricsCursor = null;

            try {
                unsentMetricsCursor = getUnsentMetrics(carId);

                // A null or empty cursor skips that car without a request.
                if (unsentMetricsCursor != null && unsentMetricsCursor.getCount() > 0) {

                    TelemetryCursorRequestBody requestBody = new TelemetryCursorRequestBody(unsentMetricsCursor);
                    // Rows are deleted only when the post reports success; otherwise they stay in
                    // the database and are sent again on a later run.
                    if (mServerClient.postCarTelemetry(carId, requestBody)) {
                        // The request body has already walked this cursor; deleteItems moves it
                        // back to the first row before collecting ids.
                        if (!deleteItems(unsentMetricsCursor)) {
                            Timber.e("Could not delete sent Telemetry metrics form DB");
                        }
                    }
                }

            } finally {
                if (unsentMetricsCursor != null && !unsentMetricsCursor.isClosed()) {
                    unsentMetricsCursor.close();
                }
            }
        }
    }

    private List<Pair<String, Integer>> getUnsentCounts() {

        List<Pair<String, Integer>> results = new ArrayList<>();
        Cursor query = null;
        try {

            // ContentResolver.query has no group-by argument, so GROUP BY rides inside the
            // selection string; rows with a null car id are left out, so they are never counted or
            // sent.
            query = mContentResolver.query(
                    TelemetryDbEntry.CONTENT_URI,
                    new String[]{TelemetryDbEntry.CAR_ID, "count(" + TelemetryDbEntry.CAR_ID + ") AS " + COLUMN_COUNT},
                    TelemetryDbEntry.CAR_ID + " IS NOT NULL GROUP BY (" + TelemetryDbEntry.CAR_ID + ")",
                    null,
                    null
            );

            if (query != null && query.moveToFirst()) {
                do {

                    // A missing count falls back to 0, which adds nothing to the sum in run().
                    Pair<String, Integer> pair = new Pair<>(
                            CursorUtils.getString(query, TelemetryDbEntry.CAR_ID, null),
                            CursorUtils.getInteger(query, COLUMN_COUNT, 0)
                    );

                    results.add(pair);

                } while (query.moveToNext());
            }


        } finally {
            if (query != null && !query.isClosed()) {
                query.close();
            }
        }

        return results;
    }


    @Nullable
    private Cursor getUnsentMetrics(String carId) {

        // A null projection returns all columns, which both TelemetryDbEntry(Cursor) and the "_id"
        // lookup in deleteItems need.
        return mContentResolver.query(
                TelemetryDbEntry.CONTENT_URI,
                null,
                TelemetryDbEntry.CAR_ID + " = ?",
                new String[]{carId},
                null
        );
    }

    /**
     * Returns true only when the provider reports as many deleted rows as the cursor holds.
     */
    private boolean deleteItems(@NonNull Cursor cursor) {

        long cursorCount = cursor.getCount();
        long deletedCount = 0;

        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                StringBuilder where = new StringBuilder()
                        .append("_id")
                        .append(" IN (");

                int counter = 0;
                // When the counter reaches the batch limit, moveToNext has already moved onto the
                // first row of the next batch, so no row is skipped. Past the last row,
                // isAfterLast ends the outer loop.
                do {
                    Long dbItemId = CursorUtils.getLong(cursor, "_id", null);

                    // Rows whose _id is missing are left out of the IN list.
                    if (dbItemId != null) {
                        if (counter != 0) {
                            where.append(", ");
                        }
                        where.append(Long.toString(dbItemId));
                    }

                    counter++;

                } while (cursor.moveToNext() && counter < SINGLE_DELETE_MAX_COUNT);

                where.append(")");

                deletedCount += mContentResolver.delete(
                        TelemetryDbEntry.CONTENT_URI,
                        where.toString(),
                        null
                );
            }
        }

        return deletedCount == cursorCount;
    }
}
