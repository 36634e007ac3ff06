package cz.quatano.android.oneapp.addon.drive.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.db.MapDataMapTileRelation;
import cz.quatano.android.oneapp.addon.drive.model.map.MapTileUtils;
import cz.quatano.android.oneapp.addon.drive.service.computer.RefuelComputer;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.computer.Computer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgEcoHmiComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgLateralAccelerationComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgLongitudinalAccelerationComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgOutputPowerComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgRpmComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgSpeedComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.DistanceComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.GpsComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.PrimaryAvgConsumptionComputer;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import timber.log.Timber;

/**
 * Splits a ride into map segments. A segment is saved every TIME_MAX_INTERVAL_MS, or sooner once
 * the distance computer reports at least DISTANCE_MAX_RANGE_M. Each saved row is then linked to
 * map tiles together with the previous row.
 */
public class SegmentedComputerHost extends DriveRideComputerHost implements Computer.OnRecomputedListener
{
    /**
     * The map computation must stop during inactivity or stop action
     */
    private volatile boolean mStop = true;

    /**
     * Maximum time interval between two calculations ({@value} milliseconds)
     */
    private static final long  TIME_MAX_INTERVAL_MS     = 10 * 1000L;

    /**
     * Maximum distance between two calculations ({@value} meters)
     */
    private static final double DISTANCE_MAX_RANGE_M    = 50;

    /**
     * Main computer. According to its recalculation, the calculation starts
     */
    @Nullable
    private DistanceComputer mDistanceComputer;

    /**
     * Ride entry key/id
     */
    @Nullable
    private Long mRideEntryId = null;

    public SegmentedComputerHost(final Context context, MibClient client, Looper looper)
    {
        super(context, client, looper);
    }

    /**
     * Triggered if {@link DistanceComputer} changes
     *
     * @param computer to determine the way of calculations for this segment
     */
    @Override
    public void onRecomputed(final Computer computer)
    {
        if(computer instanceof DistanceComputer)
        {
            Double distance = ((DistanceComputer) computer).getDistance();
            // A null distance, meaning no data yet, never triggers a save. Reaching 50 m saves the
            // segment right away instead of waiting for the 10 s timer.
            if(distance != null && distance >= DISTANCE_MAX_RANGE_M)
                runOnLooper(mSaveSegmentRunnable, false);
        }
    }

    /**
     * Used to start the counting of computers.
     *
     * @param id current ride entry key/id
     */
    @Override
    public void startComputing(long id)
    {
        runOnLooper(() -> {
            // Set entry ID for segmentation
            mRideEntryId = id;

            // mDistanceComputer is only assigned in createComputers(). Without it nothing is
            // started, but mRideEntryId has already been set above.
            if(mDistanceComputer == null)
            {
                Timber.e("create() must be called before the startComputing()");
                return;
            }

            // Register listener and trigger start computing (with ID)
            mDistanceComputer.addRecomputeListener(this);
            super.startComputing(id);

            // Cleared only after the computation has started, so mSaveSegmentRunnable reschedules
            // itself from now on.
            mStop = false;

            // Restart the loop
            removeCallbacks(mSaveSegmentRunnable);
            // Removing first means calling start twice still leaves exactly one timer loop
            // pending.
            postDelayed(mSaveSegmentRunnable, TIME_MAX_INTERVAL_MS);
        }, false);
    }

    /**
     * Used to pause the counting of computers.
     *
     * @param id   current ride entry key/id
     * @param time from which the inactivity is cut off
     */
    @Override
    public void pauseComputing(long id, long time)
    {
        // Segmentation is stopped before the computation, so no timer or distance-triggered save
        // runs while pausing. The inactivity cut-off runs last, on the entries that exist by then.
        runOnLooper(() -> {
            // Set entry ID for segmentation
            mRideEntryId = id;
            // Stops the segmentation
            stopSegmentation();
            // Stops the computation
            super.pauseComputing(id, time);
            // Cut inactivity from the map data
            cutoffInactivity(time);
        }, false);
    }

    /**
     * Used to stop the counting of computers.
     *
     * @param id   current ride entry key/id
     * @param time from which the inactivity is cut off
     */
    @Override
    public void stopComputing(long id, long time)
    {
        // Same order as pauseComputing(): stop segmentation, stop the computation, then cut off
        // inactivity.
        runOnLooper(() -> {
            // Set entry ID for segmentation
            mRideEntryId = id;
            // Stops the segmentation
            stopSegmentation();
            // Stops the computation
            super.stopComputing(id, time);
            // Cut inactivity from the map data
            cutoffInactivity(time);
        }, false);
    }

    /**
     * Destroys the resources.
     */
    @Override
    public void destroy()
    {
        // The timer and listener are removed before super.destroy(), so neither can fire into a
        // destroyed host.
        runOnLooper(() -> {
            stopSegmentation();
            super.destroy();
        }, false);
    }

    /**
     * Creates the instances of {@link Computer}
     *
     * @return never null, array of computers
     */
    @NonNull
    @Override
    protected Computer[] createComputers(Context context, Looper looper)
    {
        // Kept in a field because onRecomputed() and startComputing() need this exact instance. It
        // is also the first element of the returned array.
        mDistanceComputer = new DistanceComputer(context, looper, "drive.DistanceComputer", null);

        // All built in computers are here...
        return new Computer[]
        {
                mDistanceComputer,
                new GpsComputer(context, looper, "drive.segment.GpsComputer", "lat", "long"),
                new AvgRpmComputer(context, looper, "drive.segment.RpmComputer", "rpm", null, null),
                new AvgEcoHmiComputer(context, looper, "drive.segment.EcoHmiComputer", "effi"),
                new PrimaryAvgConsumptionComputer(context, looper, "drive.segment.PrimaryConsumptionComputer", "consumption", null, null),
                new AvgLongitudinalAccelerationComputer(context, looper, "drive.segment.LongitudinalAccComputer", "g_front", null, null, null, null),
                new AvgSpeedComputer(context, looper, "drive.segment.SpeedComputer", "speed", null, null),
                new RefuelComputer(context, looper, "drive.segment.RefuelComputer", "refuel"),
                new AvgOutputPowerComputer(context, looper, "drive.segment.OutputPower", "outputPower", null, null),
                new AvgLateralAccelerationComputer(context, looper, "drive.segment.LateralAccComputer", null, "g_left" , "g_right" , null, null, null, null)
        };
    }

    /**
     * Saves the results. Every computer return {@link ContentValues} which will be used for saving
     * in application database.
     *
     * @param values computed values
     */
    @Override
    protected void saveResults(ContentValues values)
    {
        // Skip values that are not related to map segmentation
        if(mRideEntryId == null)
            return;

        // Append time to values
        values.put("time", System.currentTimeMillis());
        // Append ride entry ID
        values.put("ride_entry_key", mRideEntryId);

        // Save values in the database
        Long mapEntryId = CursorUtils.parseId(mContext.getContentResolver().insert(MapDataEntry.CONTENT_URI, values));
        // If the insert fails, no tile relations are written for this segment.
        if(mapEntryId == null)
        {
            Timber.e("Could not save map entry: %s", values.toString());
            return;
        }

        // Entries are only ever related within the same ride.
        String selection = "ride_entry_key = ?";
        String[] selectionArgs = new String[]{Long.toString(mRideEntryId)};
        // LIMIT is placed inside the sort-order string so it ends up in the SQL. The two newest
        // rows are the one just inserted and the one before it, which are the two ends of this
        // segment.
        String orderBy = "time DESC LIMIT 2";

        // Query last two map entries
        Cursor lastRidesCur = mContext.getContentResolver().query(MapDataEntry.CONTENT_URI, null,
                selection, selectionArgs, orderBy);

        // Add relation between computed segmentation that belongs to tile
        MapTileUtils.saveMapDataTiles(mContext, lastRidesCur, 17);

        // Close cursor
        CursorUtils.closeCursor(lastRidesCur);
    }

    /**
     * Stops the segmentation and removes the callbacks and listeners
     */
    private void stopSegmentation()
    {
        // Stop flag
        mStop = true;

        // Remove callbacks
        removeCallbacks(mSaveSegmentRunnable);

        // Remove listener
        if(mDistanceComputer != null)
            mDistanceComputer.removeRecomputeListener(this);
    }

    /**
     * Cut off inactivity from the map data entries
     *
     * @param time to determine from which entries should be inactivity cut off
     */
    private void cutoffInactivity(long time)
    {
        // Nothing is cut without a ride or with a non-positive time.
        if(mRideEntryId == null || time <= 0)
            return;

        // Select the map entries of this ride entry which are newer than the given time plus the interval
        Cursor cursor = mContext.getContentResolver().query(MapDataEntry.CONTENT_URI,
                new String[]{"_id"},
                "ride_entry_key = ? AND time > ?",
                new String[]{Long.toString(mRideEntryId), Long.toString(time + TIME_MAX_INTERVAL_MS)}, null);

        // Only rows later than time + 10 s qualify. For time = 1,000,000 that means rows after
        // 1,010,000, so the first interval after the inactivity start is kept. Every row returned
        // is deleted.
        while(cursor != null && cursor.moveToNext())
        {
            Long mapDataEntryId = CursorUtils.getLong(cursor, "_id", null);
            if(mapDataEntryId != null)
            {
                // Firstly we remove a relation between objects for particular entry
                mContext.getContentResolver().delete(MapDataMapTileRelation.CONTENT_URI,
                        "mapDataFirst = ? OR mapDataSecond = ?",
                        new String[]{Long.toString(mapDataEntryId), Long.toString(mapDataEntryId)});

                // Secondly remove the map data entry itself
                mContext.getContentResolver().delete(MapDataEntry.CONTENT_URI, "_id = ?", new String[]{Long.toString(mapDataEntryId)});
            }
        }
        CursorUtils.closeCursor(cursor);

        // Select last map segmented entry which is newest, because we need to know mark as stopped
        cursor = mContext.getContentResolver().query(MapDataEntry.CONTENT_URI,
                new String[]{"_id"},
                "ride_entry_key = ?",
                new String[]{Long.toString(mRideEntryId)},
                "time DESC LIMIT 1");

        if(cursor != null && cursor.moveToFirst())
        {
            Long lastEntryId = CursorUtils.getLong(cursor, "_id", null);
            if(lastEntryId != null)
            {
                Uri uri = ContentUris.withAppendedId(MapDataEntry.CONTENT_URI, lastEntryId);
                ContentValues values = new ContentValues();
                // Mark this entry as stopped, so we will know this entry is last one
                values.put("ride_stopped", true);

                // Update
                mContext.getContentResolver().update(uri, values, null, null);
            }
        }
        CursorUtils.closeCursor(cursor);
    }

    /**
     * Saves the segment when conditions are meet.
     */
    private final Runnable mSaveSegmentRunnable = new Runnable()
    {
        // Drops any other pending run, such as one left by a distance-triggered save, then
        // reschedules. Each save therefore restarts the full 10 s wait.
        @Override
        public void run()
        {
            // Save the segment
            splitComputing();

            // Remove pending runs
            removeCallbacks(this);

            // Start loop again if restart computation needed (not stopped/paused)
            if(!mStop)
                postDelayed(this, TIME_MAX_INTERVAL_MS);
        }
    };
}
