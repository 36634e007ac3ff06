/*
 * Tracks one ride with a set of long-term computers and writes their combined values into that
 * ride's RideEntry row: every 5 seconds while running, and as a final save whenever saveResults is
 * called. startComputing, pauseComputing, stopComputing and destroy all do their work through
 * runOnLooper, and the save runnable is posted to the same host, so mRideEntryId, mInactiveSince
 * and the save path are driven from there. Pause and stop record the inactivity cutoff before
 * stopping the timer and calling the base class, so a final save made after that writes the cutoff
 * as end_time. Each write also copies the ride's first and last map coordinates into the row and
 * queues reverse geocoding. A final save also clears the ride id and starts a server sync on a new
 * thread.
 */
package cz.quatano.android.oneapp.addon.drive.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.service.computer.FirstLastOdometerStateComputer;
import cz.quatano.android.oneapp.addon.drive.sync.DriveAddonSyncJob;
import cz.quatano.android.oneapp.addonlib.analytics.EventNames;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.computer.Computer;
import cz.quatano.android.oneapp.addonlib.mib.computer.ComputerHost;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgEcoHmiComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgLateralAccelerationComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgLongitudinalAccelerationComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgOutputPowerComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgRpmComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgSpeedComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.AvgTemperatureComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.DistanceComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.DriveTimeComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.PrimaryAvgConsumptionComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.PrimaryPriceConsumptionComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.SecondaryAvgConsumptionComputer;
import cz.quatano.android.oneapp.addonlib.mib.computer.predefined.SecondaryPriceConsumptionComputer;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJob;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import timber.log.Timber;

public class PeriodicSavingLongTermComputerHost extends DriveRideComputerHost
{

    /**
     * Delay between periodic saves; the first save comes one full interval after startComputing,
     * not immediately.
     */
    private static final long PERIOD_TIME_INTERVAL_MS = 5000L;

    /**
     * Null until the first pause or stop; while null, a final save falls back to the current time
     * for end_time.
     */
    @Nullable
    private Long mInactiveSince;

    /**
     * Volatile because the save runnable reads it. It starts as true, so nothing reposts the
     * runnable before startComputing clears it.
     */
    private volatile boolean mStop = true;

    /**
     * Set once a start location has been found and its geocoding queued; nothing shown resets it,
     * so later writes skip that step.
     */
    private boolean mStartAddressReversed = false;


    public PeriodicSavingLongTermComputerHost( Context context, MibClient client, Looper workerLooper )
    {
        super( context, client, workerLooper );
        this.mStartAddressReversed = false;
    }

    /**
     * Saves once, then drops any pending copy of itself so at most one is queued, and reposts only
     * while mStop is false; stopPeriodicSaving sets the flag and removes the callback, so the
     * chain ends either way.
     */
    private final Runnable mSaveRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updatePeriodDbEntry();
            removeCallbacks( this );
            if( !mStop )
            {
                postDelayed( this, PERIOD_TIME_INTERVAL_MS );
            }
        }
    };

    /**
     * Row that every write targets. While it is null, updateRideEntry does nothing; a final save
     * sets it back to null.
     */
    @Nullable
    private Long mRideEntryId = null;

    @Override
    public void startComputing( long rideEntryId )
    {
        runOnLooper( () ->
        {
            mRideEntryId = rideEntryId;
            // The base class starts the computers before the flag is cleared and the first
            // periodic save is scheduled.
            super.startComputing( rideEntryId );
            mStop = false;

            // Removing first means a repeated start leaves one pending save instead of two
            // overlapping chains.
            removeCallbacks( mSaveRunnable );
            postDelayed( mSaveRunnable, PERIOD_TIME_INTERVAL_MS );
        }, false );
    }

    @Override
    public void pauseComputing( long rideEntryId, long inactiveSinceTime )
    {
        runOnLooper( () ->
        {
            mRideEntryId = rideEntryId;
            // Recorded before the base call, so end_time on any later final save uses this time
            // rather than the clock.
            cutoffInactivity( inactiveSinceTime );
            // The timer is stopped before the base class pauses, so no periodic write is queued
            // after this point.
            stopPeriodicSaving();
            super.pauseComputing( rideEntryId, inactiveSinceTime );
        }, false );
    }

    @Override
    public void stopComputing( long rideEntryId, long inactiveSinceTime )
    {
        runOnLooper( () ->
        {
            mRideEntryId = rideEntryId;
            cutoffInactivity( inactiveSinceTime );
            // Same order as in pause: cutoff, then timer, then the base class.
            stopPeriodicSaving();
            super.stopComputing( rideEntryId, inactiveSinceTime );
        }, false );
    }

    @Override
    public void destroy()
    {
        runOnLooper( () ->
        {
            // The timer is cancelled before the base class tears down, so the runnable cannot fire
            // afterwards.
            stopPeriodicSaving();
            super.destroy();
        }, false );
    }

    @Override
    @NonNull
    protected Computer[] createComputers( Context context, Looper workerLooper )
    {
        // After the looper, each computer takes an identifier and then the RideEntry column names
        // it fills; updateRideEntry may overwrite total_distance with the odometer difference and
        // derives icy_road from temperature.
        return new Computer[]{
                new DistanceComputer( context, workerLooper, "drive.longterm.Distance", "total_distance" ),
                new PrimaryAvgConsumptionComputer( context, workerLooper, "drive.longterm,PrimaryConsumption"
                        , "avrg_short_con_pri"
                        , "max_consumption_primary"
                        , "max_consumption_primary_time" ),
                new SecondaryAvgConsumptionComputer( context, workerLooper, "drive.longterm.SecondaryConsumption"
                        , "avrg_short_con_sec" ),
                new AvgEcoHmiComputer( context, workerLooper, "drive.longterm.EcoHmi", "avrg_eco_hmi" ),
                new AvgSpeedComputer( context, workerLooper, "drive.longterm.Speed"
                        , "avrg_vehicle_speed"
                        , "max_vehicle_speed"
                        , "max_vehicle_speed_time" ),
                new AvgRpmComputer( context, workerLooper, "dirve.longterm.Rpm"
                        , "avrg_engine_speed"
                        , "max_engine_speed"
                        , "max_engine_speed_time" ),
                new AvgLateralAccelerationComputer( context, workerLooper, "drive.longterm.LateralAcc",
                        null,
                        "avg_left_g",
                        "avg_right_g",
                        "max_left_acceleration",
                        "max_left_acceleration_time",
                        "max_right_acceleration",
                        "max_right_acceleration_time" ),
                new AvgLongitudinalAccelerationComputer( context, workerLooper, "drive.longterm.LongitudinalAcc",
                        null,
                        "max_front_acceleration",
                        "max_front_acceleration_time",
                        "max_rear_acceleration",
                        "max_rear_acceleration_time" ),
                new AvgOutputPowerComputer( context, workerLooper, "drive.longterm.OutputPower"
                        , "avrg_horse_power"
                        , "max_horse_power"
                        , "max_horse_power_time" ),
                new PrimaryPriceConsumptionComputer( context, workerLooper, "drive.longterm.PrimaryCost", "drive_cost_primary" ),
                new SecondaryPriceConsumptionComputer( context, workerLooper, "drive.longterm.SecondaryCost", "drive_cost_secondary" ),
                new DriveTimeComputer( context, workerLooper, "drive.longterm.DriveTime"
                        , "drive_time"
                        , null
                        , null ),
                new AvgTemperatureComputer( context, workerLooper, "logbook.temperature"
                        , "temperature"
                        , null
                        , null ),
                new FirstLastOdometerStateComputer( context, workerLooper, "logbook.firsLastOdometer"
                        , "odometer_start"
                        , "odometer_end" ),
        };
    }

    @Override
    protected void saveResults( final ContentValues values )
    {
        // Results passed here always go out as a final save: end_time is set, the ride id is
        // cleared and a sync starts.
        updateRideEntry( values, true );
    }

    private void stopPeriodicSaving()
    {
        // The flag is set before the callback is removed, so a runnable already running does not
        // repost.
        mStop = true;
        removeCallbacks( mSaveRunnable );
    }

    private void updatePeriodDbEntry()
    {
        final ContentValues values = new ContentValues();
        // Each computer adds its values to one shared ContentValues and persists its own state;
        // the collected values are then written in postAction as a non-final save.
        callOnComputers( new ComputerHost.ComputersTask()
        {
            @Override
            public void call( Computer computer )
            {
                computer.fillIn( values );
                computer.savePersistent();
            }

            @Override
            public void postAction()
            {
                updateRideEntry( values, false );
            }
        } );
    }

    private void updateRideEntry( final ContentValues values, boolean isFinalSave )
    {
        // No-op without a ride id, for example for a periodic save arriving after a final save
        // cleared it.
        if( mRideEntryId != null )
        {
            final Uri uri = ContentUris.withAppendedId( RideEntry.CONTENT_URI, mRideEntryId );

            values.put( "is_visible", true );
            values.put( "logbookVisible", true );

            // Odometer readings override the computed distance when they grow. For example, start
            // 12000.5 and end 12012.0 give 11.5 * 1000 = 11500. A zero or negative difference, or
            // a missing reading, keeps the computer's value.
            Double startMileage = values.getAsDouble( "odometer_start" );
            Double endOdometer = values.getAsDouble( "odometer_end" );

            if( startMileage != null && endOdometer != null && endOdometer - startMileage > 0 )
            {
                values.remove( "total_distance" );
                values.put( "total_distance", (endOdometer - startMileage) * 1000 );
            }

            if( isFinalSave )
            {
                // The recorded inactivity time wins over the clock, so a ride stopped after idling
                // ends when the inactivity began.
                values.put( "end_time", mInactiveSince != null ? mInactiveSince : System.currentTimeMillis() );
                EventNames.tagEvent( mContext, "Drive", "Drive ended", String.valueOf( mRideEntryId ) );
            }
            // Stamped on every write, periodic or final.
            values.put( "last_update",  System.currentTimeMillis() );

            // Earliest map point of this ride that has both coordinates, ordered by time.
            Cursor startLocation = mContext.getContentResolver().query(
                    MapDataEntry.CONTENT_URI
                    , new String[]{ "lat", "long" }
                    , "ride_entry_key = ? AND lat IS NOT NULL AND long IS NOT NULL"
                    , new String[]{ Long.toString( mRideEntryId ) }
                    , "time ASC LIMIT 1"
            );

            Double temperature = values.getAsDouble( "temperature" );
            if( temperature != null )
            {
                // Below 5 counts as icy: 4.9 gives true, 5.0 gives false. Without a temperature
                // the column is left out of this write.
                values.put( "icy_road", temperature < 5 );
            }

            if( startLocation != null && startLocation.moveToFirst() )
            {
                // Start Drive position was found.
                values.put( "start_location_lat", CursorUtils.getDouble( startLocation, "lat", null ) );
                values.put( "start_location_lon", CursorUtils.getDouble( startLocation, "long", null ) );

                // Start geocoding is queued only on the first write that finds a start point,
                // because that point stays the same for the ride.
                if( !mStartAddressReversed )
                {
                    // If this is the first location received - Initiate reversal of this location into the address.
                    convertGpsToStartAddress( mRideEntryId );
                    mStartAddressReversed = true;
                }
            }
            CursorUtils.closeCursor( startLocation );

            // Latest map point of the ride. Unlike the start, its geocoding is queued on every
            // write that finds one, since the end keeps moving.
            Cursor endLocation = mContext.getContentResolver().query(
                    MapDataEntry.CONTENT_URI
                    , new String[]{ "lat", "long" }
                    , "ride_entry_key = ? AND lat IS NOT NULL AND long IS NOT NULL"
                    , new String[]{ Long.toString( mRideEntryId ) }
                    , "time DESC LIMIT 1"
            );
            if( endLocation != null && endLocation.moveToFirst() )
            {
                values.put( "end_location_lat", CursorUtils.getDouble( endLocation, "lat", null ) );
                values.put( "end_location_lon", CursorUtils.getDouble( endLocation, "long", null ) );

                // Initiate reversal of this location into the address.
                convertGpsToEndAddress( mRideEntryId );
            }
            CursorUtils.closeCursor( endLocation );

            if( values.size() > 0 )
            {
                // Exactly one row is expected to change; any other count is only logged and the
                // values are not retried.
                if( mContext.getContentResolver().update( uri, values, null, null ) != 1 )
                {
                    Timber.e( "Could not update RideEntry with ID %d values: %s"
                            , mRideEntryId
                            , values.toString() );
                }
            }

            if( isFinalSave )
            {
                // Full geocoding of both ends is queued after the row update, and the id is
                // cleared so later periodic saves cannot touch this row.
                convertGpsToAddress( mRideEntryId );
                mRideEntryId = null;

                // Here the drive is ENDED! Initiate a server SYNCH of the DRIVE DATA...
                new Thread( () ->
                {
                    // The sync runs on its own thread so the thread doing the save does not wait
                    // for it.
                    final AddonSyncJob.AddonSyncJobResult<Long> addonResponse = (AddonSyncJob.AddonSyncJobResult) new DriveAddonSyncJob().synchronize(Application.getInstance(), true);
                } ).start();
            }
        }
    }

    /**
     * Scheduling conversion of coordinates to address using asynchronous job.
     */
    private void convertGpsToAddress( @NonNull Long rideEntryId )
    {
        // This mode makes the service geocode both the start and end coordinates stored in the
        // row, and write any addresses it gets back.
        Intent intent = new Intent( mContext, ReverseRideGeoCodingService.class );
        intent.putExtra( ReverseRideGeoCodingService.PARAM_INTENT_MODE
                , ReverseRideGeoCodingService.INTENT_MODE_REVERSE_RIDE );
        intent.putExtra( ReverseRideGeoCodingService.ARG_ID_RIDE_ENTRY
                , rideEntryId );
        // This should start a background service to do the work in the background.
        ReverseRideGeoCodingService.enqueueWork( mContext, intent );
    }

    private void convertGpsToStartAddress( long rideEntryId )
    {
        // This mode geocodes only the start coordinates stored in the row.
        Intent intent = new Intent( mContext, ReverseRideGeoCodingService.class );
        intent.putExtra( ReverseRideGeoCodingService.PARAM_INTENT_MODE
                , ReverseRideGeoCodingService.INTENT_MODE_REVERSE_RIDE_START_ADDRESS );
        intent.putExtra( ReverseRideGeoCodingService.ARG_ID_RIDE_ENTRY
                , rideEntryId );
        // This should start a background service to do the work in the background.
        ReverseRideGeoCodingService.enqueueWork( mContext, intent );
    }

    private void convertGpsToEndAddress( long rideEntryId )
    {
        // This mode geocodes only the end coordinates stored in the row. It is queued on every
        // write that finds an end point.
        Intent intent = new Intent( mContext, ReverseRideGeoCodingService.class );
        intent.putExtra( ReverseRideGeoCodingService.PARAM_INTENT_MODE
                , ReverseRideGeoCodingService.INTENT_MODE_REVERSE_RIDE_END_ADDRESS );
        intent.putExtra( ReverseRideGeoCodingService.ARG_ID_RIDE_ENTRY
                , rideEntryId );
        // This should start a background service to do the work in the background.
        ReverseRideGeoCodingService.enqueueWork( mContext, intent );
    }

    private void cutoffInactivity( long inactiveSinceTime )
    {
        // Kept until it is overwritten by the next pause or stop; updateRideEntry reads it for
        // end_time.
        mInactiveSince = inactiveSinceTime;
    }
}
