/*
 * Loads what a ride map detail screen needs for one ride id and VIN: map data rows in time order,
 * the rows that have coordinates, the ride row with its car attached, a record entry and a
 * telemetry helper built from them. Everything is bundled into one result. The last delivered
 * result is cached and redelivered on start, and a reload runs only when content changed or
 * nothing is cached. Stopping cancels a pending load. Observed cursors are held one per URI, and
 * reset closes them all.
 */
package cz.quatano.android.oneapp.addon.drive.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.db.RecordEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapDetailData;
import cz.quatano.android.oneapp.addon.drive.util.RideTelemetryHelper;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.util.Hashtable;

/**
 * Loads data for {@link cz.quatano.android.oneapp.addon.drive.screen.app.map.RideMapDetail} screen
 */

public class RideMapDetailDataLoader extends AsyncTaskLoader<RideMapDetailData>
{
    protected final long mRideId;
    protected final String mVin;

    private final ContentObserver mObserver = new Loader.ForceLoadContentObserver();
    /**
     * At most one held cursor per content URI. It is replaced through swapHeldCursor and emptied
     * by onReset.
     */
    private final Hashtable<Uri, Cursor> mObservedCursors = new Hashtable<>();

    /**
     * Last delivered result, redelivered by onStartLoading.
     */
    private RideMapDetailData mCached;

    /**
     * Creates new instance of {@link RideMapDetailDataLoader}
     *
     * @param   context     Android context
     * @param   rideId      ride id
     * @param   vin         car VIN
     */
    public RideMapDetailDataLoader(Context context, long rideId, String vin)
    {
        super(context);

        mRideId = rideId;
        mVin = vin;
    }

    @Override
    public RideMapDetailData loadInBackground()
    {
        // The map data cursor is observed, so a change in map data flags or forces a reload.
        final Cursor mapDataCursor = getMapData();
        // The GPS subset cursor is not registered with the observer.
        final Cursor gpsMapDataCursor = getGpsMapData();
        final RideEntry rideEntry = getRideEntry();
        final RecordEntry recordEntry = new RecordEntry(getContext().getContentResolver(), 0L, mVin);
        final RideTelemetryHelper telemetryHelper = new RideTelemetryHelper(getContext(),
                gpsMapDataCursor, rideEntry, recordEntry);

        return new RideMapDetailData(mapDataCursor, gpsMapDataCursor, rideEntry,
                recordEntry, telemetryHelper);
    }

    @Override
    public void deliverResult(final RideMapDetailData data)
    {
        // A result arriving after reset has its telemetry cursor closed, and nothing is delivered
        // or kept.
        if (isReset())
        {
            if (data != null)
            {
                CursorUtils.closeCursor(data.mTelemetryDataCursor);
            }

            return;
        }

        if (isStarted())
        {
            super.deliverResult(data);
        }

        // Cached even when not started, so the next start can redeliver it without a new load.
        mCached = data;

        // Held under the map data URI. A different cursor already held there is closed.
        swapHeldCursor(data.mTelemetryDataCursor, MapDataEntry.CONTENT_URI);
    }

    @Override
    protected void onStartLoading()
    {
        if (mCached != null)
        {
            deliverResult(mCached);
        }

        // takeContentChanged clears the flag the observer set while stopped, so the reload happens
        // once.
        if (takeContentChanged() || mCached == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        // Observed changes that arrive while stopped are flagged by the observer rather than
        // loaded.
        cancelLoad();
    }

    @Override
    public void onCanceled(RideMapDetailData data)
    {
        // A cancelled result was never delivered, so its telemetry cursor is closed here.
        if (data != null)
        {
            CursorUtils.closeCursor(data.mTelemetryDataCursor);
        }

        // A load cancelled by reset may still have held a new, observed ride cursor.
        if (isReset())
        {
            onReset();
        }
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        cancelLoad();

        // Closes every held cursor, which includes the ride cursor and the telemetry cursor of the
        // last delivered result.
        for (final Cursor cursor : mObservedCursors.values())
        {
            CursorUtils.closeCursor(cursor);
        }

        mObservedCursors.clear();
        mCached = null;
    }

    protected void registerCursorContentObserver(@Nullable final Cursor cursor)
    {
        if (cursor != null)
        {
            // Fill the cursor window before observing it
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
        }
    }

    /**
     * Holds the cursor for given uri and closes the previously held one, if it is a different
     * cursor. A null cursor only removes the held one without closing it.
     *
     * @param   cursor  Cursor to hold
     * @param   uri     Cursor uri
     */
    protected void swapHeldCursor(@Nullable final Cursor cursor, @NonNull final Uri uri)
    {
        // Passing the same cursor again keeps it open. Only a different previous cursor is closed.
        if (cursor != null)
        {
            final Cursor old = mObservedCursors.put(uri, cursor);

            if (old != cursor)
            {
                CursorUtils.closeCursor(old);
            }
        }
        else
        {
            mObservedCursors.remove(uri);
        }
    }

    @Nullable
    private Cursor getMapData()
    {
        // Rows come in ascending time order, so they follow the route from start to end.
        final Cursor cursor = getContext().getContentResolver().query(MapDataEntry.CONTENT_URI, null,
                "ride_entry_key = ?", new String[] { Long.toString(mRideId) },
                "time ASC");

        registerCursorContentObserver(cursor);

        return cursor;
    }

    private Cursor getGpsMapData()
    {
        // Keeps only rows that have both latitude and longitude, in the same time order.
        return getContext().getContentResolver().query(MapDataEntry.CONTENT_URI, null,
                "ride_entry_key = ? AND lat IS NOT NULL AND long IS NOT NULL", new String[] {
                        Long.toString(mRideId) }, "time ASC");
    }

    @Nullable
    private RideEntry getRideEntry()
    {
        final Cursor c = getContext().getContentResolver().query(RideEntry.CONTENT_URI, null,
                "_id = ?", new String[]{ Long.toString(mRideId) }, null);

        final RideEntry entry;

        if (c != null && c.moveToFirst())
        {
            entry = new RideEntry(c);
        }
        else
        {
            entry = null;
        }

        // The ride cursor is observed and held even when it has no row, so a ride that appears
        // later reloads the screen.
        registerCursorContentObserver(c);
        swapHeldCursor(c, RideEntry.CONTENT_URI);

        if (entry != null)
        {
            // The car row is read only to attach the car to the ride entry, and its cursor is
            // closed right after.
            final Cursor cc = getContext().getContentResolver().query(CarEntity.CONTENT_URI, null,
                    "vin = ?", new String[] { mVin }, null);

            if (cc != null && cc.moveToFirst())
            {
                entry.setCar(new CarEntity(cc));
            }

            CursorUtils.closeCursor(cc);
        }

        return entry;
    }
}
