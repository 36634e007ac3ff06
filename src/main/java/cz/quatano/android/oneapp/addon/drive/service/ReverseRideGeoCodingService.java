package cz.quatano.android.oneapp.addon.drive.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * A heavy work service which converts GEO location (coordinates) into an address.
 */
public class ReverseRideGeoCodingService
        extends JobIntentService
{
    /**
     * Unique job ID for job scheduling
     */
    private static final int JOB_ID = 30000;

    public static final String PARAM_INTENT_MODE = "mode";
    public static final String ARG_ID_RIDE_ENTRY = "rideEntryId";

    /**
     * Reverse Geo Coding of the RideEntry with rideEntryId in the intent above.
     */
    public static final int INTENT_MODE_REVERSE_RIDE = 0;

    /**
     * Check if there were any "unreversed GEO coordinates" in the RideEntries table and get them back if there are
     * any.
     */
    public static final int INTENT_MODE_CHECK_REVERSE_ALL = 1;

    /**
     * Reverse Geo Coding of the START location in the RideEntry with rideEntryId in the intent above. Used just at the
     * start of the DRIVE when START location was obtained.
     */
    public static final int INTENT_MODE_REVERSE_RIDE_START_ADDRESS = 2;

    /**
     * Reverse Geo Coding of the END location in the RideEntry with rideEntryId in the intent above. Used regularly.
     */
    public static final int INTENT_MODE_REVERSE_RIDE_END_ADDRESS = 3;

    /**
     * A location counts as present only when both latitude and longitude are set.
     */
    private static final String SELECTION_START_LOCATION
            = "start_location_lat IS NOT NULL AND start_location_lon IS NOT NULL";
    private static final String SELECTION_END_LOCATION
            = "end_location_lat IS NOT NULL AND end_location_lon IS NOT NULL";

    /**
     * All work goes through the same JOB_ID, so every request is handled by this one service in
     * turn.
     */
    public static void enqueueWork( Context context, Intent work )
    {
        enqueueWork( context, ReverseRideGeoCodingService.class, JOB_ID, work );
    }

    /**
     * JobIntentService calls this off the main thread, which is why the blocking Geocoder call is
     * made here. An intent without extras does nothing, and an unknown mode is ignored.
     */
    @Override
    protected void onHandleWork( @NonNull Intent intent )
    {
        Bundle params = intent.getExtras();
        if( params != null )
        {
            // A missing mode falls back to the heaviest case, checking every finished ride.
            int mode = params.getInt( PARAM_INTENT_MODE, INTENT_MODE_CHECK_REVERSE_ALL );

            switch( mode )
            {
                case INTENT_MODE_REVERSE_RIDE:
                    // General reverse of the one drive - called always when a new drive is stopped.
                    reverseDrive( intent );
                    break;
                case INTENT_MODE_CHECK_REVERSE_ALL:
                    // The most heavy operation. Checks all drives with coordinates and tries to reverse ALL of them!
                    checkAndReverseAllDrives();
                    break;
                case INTENT_MODE_REVERSE_RIDE_START_ADDRESS:
                    reverseStartAddressOfDrive( intent );
                    break;
                case INTENT_MODE_REVERSE_RIDE_END_ADDRESS:
                    reverseEndAddressOfDrive( intent );
                    break;
            }
        }
    }

    /**
     * Goes through the finished entries in the "rideEntry" table that have GEO coordinates and tries to get
     * addresses from them.
     */
    private void checkAndReverseAllDrives()
    {
        // Only finished rides are read (end_time set) that have start or end coordinates. Each
        // matching row is geocoded again on every run, whatever address text it already has.
        long id;

        Cursor driveEntries = this.getBaseContext().getContentResolver().query( RideEntry.CONTENT_URI,
                new String[]{ "_id", "start_location", "start_location_lat", "start_location_lon", "end_location", "end_location_lat", "end_location_lon" },
                "end_time IS NOT NULL AND (("
                        + SELECTION_START_LOCATION
                        + ") OR (" + SELECTION_END_LOCATION + "))",
                null, null, null );

        // An empty cursor counts as both before the first row and after the last, so the loop body
        // never runs.
        if( checkCursorPreconditions( driveEntries ) )
        {
            // RideEntry records containing latitude and longitude of either the start point or the end point.
            while( !driveEntries.isAfterLast() )
            {
                // Get ID of the RideEntry
                id = CursorUtils.getLong( driveEntries, "_id", -1L );
                Uri uri = ContentUris.withAppendedId( RideEntry.CONTENT_URI, id );

                String startAddress;
                String endAddress;
                ContentValues cv = new ContentValues();
                // Reverse start address
                startAddress = reverseStartAddress( driveEntries );
                if( !TextUtils.isEmpty( startAddress ) )
                {
                    cv.put( "start_location", startAddress );
                }
                // Reverse end address
                endAddress = reverseEndAddress( driveEntries );
                if( !TextUtils.isEmpty( endAddress ) )
                {
                    cv.put( "end_location", endAddress );
                }

                // Some data was changed - let's store the rideEntry again.
                if( cv.size() > 0 )
                {
                    // last_update changes only when at least one address was obtained.
                    cv.put( "last_update",  System.currentTimeMillis() );
                    // Perform update of the data in the table.
                    if( this.getBaseContext().getContentResolver().update( uri, cv, null, null ) == 0 )
                    {
                        Timber.w( "Could not update GEO Address in the RideEntry with ID %d values: %s"
                                , id
                                , cv.toString() );
                    }
                }

                driveEntries.moveToNext();
            }
        }

        CursorUtils.closeCursor( driveEntries );
    }

    /**
     * Reversing address of one drive - START and END Location.
     */
    private void reverseDrive( Intent intent )
    {
        if( intent != null )
        {
            if( intent.hasExtra( ARG_ID_RIDE_ENTRY ) )
            {
                long id = intent.getLongExtra( ARG_ID_RIDE_ENTRY, -1 );
                // URI of the single RideEntry.
                Uri uri = ContentUris.withAppendedId( RideEntry.CONTENT_URI, id );

                Cursor driveEntryCursor = this.getBaseContext().getContentResolver().query(
                        uri,
                        new String[]{ "start_location_lat", "start_location_lon", "end_location_lat", "end_location_lon" },
                        null,
                        null,
                        null,
                        null );

                if( driveEntryCursor != null )
                {
                    // Reverse start and end address
                    String startAddress = reverseStartAddress( driveEntryCursor );
                    String endAddress = reverseEndAddress( driveEntryCursor );

                    ContentValues cv = new ContentValues();
                    // Reverse start address (if set)
                    if( !TextUtils.isEmpty( startAddress) )
                    {
                        cv.put( "start_location", startAddress );
                    }
                    // Reverse end address (if set)
                    if( !TextUtils.isEmpty( endAddress) )
                    {
                        cv.put( "end_location", endAddress );
                    }

                    // The cursor is closed only after both addresses are read, because both calls
                    // use the same row.
                    CursorUtils.closeCursor( driveEntryCursor );

                    // Some data was changed - let's store the rideEntry again.
                    if( cv.size() > 0 )
                    {
                        if( this.getBaseContext().getContentResolver().update( uri, cv, null, null ) == 0 )
                        {
                            Timber.w( "Could not update GEO Address in the RideEntry with ID %d values: %s"
                                    , id
                                    , cv.toString() );
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as reverseDrive, but only for the start coordinates. It is used once per ride
     * while the drive is running.
     */
    private void reverseStartAddressOfDrive( Intent intent )
    {
        if( intent != null )
        {
            if( intent.hasExtra( ARG_ID_RIDE_ENTRY ) )
            {
                long id = intent.getLongExtra( ARG_ID_RIDE_ENTRY, -1 );
                // URI of the single RideEntry.
                Uri uri = ContentUris.withAppendedId( RideEntry.CONTENT_URI, id );

                Cursor driveEntryCursor = this.getBaseContext().getContentResolver().query(
                        uri,
                        new String[]{ "start_location_lat", "start_location_lon" },
                        null,
                        null,
                        null,
                        null );

                if( driveEntryCursor != null )
                {
                    // Reverse start address
                    String startAddress = reverseStartAddress( driveEntryCursor );

                    ContentValues cv = new ContentValues();
                    // Reverse start address (if set)
                    if( !TextUtils.isEmpty( startAddress) )
                    {
                        cv.put( "start_location", startAddress );
                    }

                    CursorUtils.closeCursor( driveEntryCursor );

                    // Some data was changed - let's store the rideEntry again.
                    if( cv.size() > 0 )
                    {
                        if( this.getBaseContext().getContentResolver().update( uri, cv, null, null ) == 0 )
                        {
                            Timber.w( "Could not update GEO Start Address in the RideEntry with ID %d values: %s"
                                    , id
                                    , cv.toString() );
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as reverseDrive, but only for the end coordinates. It can be enqueued up to once
     * per periodic save.
     */
    private void reverseEndAddressOfDrive( Intent intent )
    {
        if( intent != null )
        {
            if( intent.hasExtra( ARG_ID_RIDE_ENTRY ) )
            {
                long id = intent.getLongExtra( ARG_ID_RIDE_ENTRY, -1 );
                // URI of the single RideEntry.
                Uri uri = ContentUris.withAppendedId( RideEntry.CONTENT_URI, id );

                Cursor driveEntryCursor = this.getBaseContext().getContentResolver().query(
                        uri,
                        new String[]{ "end_location_lat", "end_location_lon" },
                        null,
                        null,
                        null,
                        null );

                if( driveEntryCursor != null )
                {
                    // Reverse end address
                    String endAddress = reverseEndAddress( driveEntryCursor );

                    ContentValues cv = new ContentValues();
                    // Reverse end address (if set)
                    if( !TextUtils.isEmpty( endAddress) )
                    {
                        cv.put( "end_location", endAddress );
                    }

                    CursorUtils.closeCursor( driveEntryCursor );

                    // Some data was changed - let's store the rideEntry again.
                    if( cv.size() > 0 )
                    {
                        if( this.getBaseContext().getContentResolver().update( uri, cv, null, null ) == 0 )
                        {
                            Timber.w( "Could not update GEO End Address in the RideEntry with ID %d values: %s"
                                    , id
                                    , cv.toString() );
                        }
                    }
                }
            }
        }
    }

    /**
     * Does the reversal of the START location for the cursor below. Returns complete address info reversed from GEO
     * coordinates, if some reversal was done. Returns NULL, if reversal was not done at all. Its up to caller to
     * determine if it is necessary to save those to the DB or not.
     *
     * @param driveEntryCursor a "RideEntry" record with the start coordinates selected.
     */
    private String reverseStartAddress( Cursor driveEntryCursor )
    {
        // Returns null when the cursor is null, when either coordinate is missing or when
        // geocoding fails. An address with no lines gives an empty string, and callers skip empty
        // and null alike.
        String startAddress = null;

        if( checkCursorPreconditions( driveEntryCursor ) )
        {
            Double startLat = CursorUtils.getDouble( driveEntryCursor, "start_location_lat", null );
            Double startLon = CursorUtils.getDouble( driveEntryCursor, "start_location_lon", null );
            if( startLat != null && startLon != null )
            {
                // Reverse start address
                startAddress = reverseGeoCodingToAddress( startLat, startLon );
            }
        }

        return startAddress;
    }

    /**
     * Does the reversal of the END location for the cursor below. Returns complete address info reversed from GEO
     * coordinates, if some reversal was done. Returns NULL, if reversal was not done at all. Its up to caller to
     * determine if it is necessary to save those to the DB or not.
     *
     * @param driveEntryCursor a "RideEntry" record with the end coordinates selected.
     */
    private String reverseEndAddress( Cursor driveEntryCursor )
    {
        String endAddress = null;
        if( checkCursorPreconditions( driveEntryCursor ) )
        {
            Double startLat = CursorUtils.getDouble( driveEntryCursor, "end_location_lat", null );
            Double startLon = CursorUtils.getDouble( driveEntryCursor, "end_location_lon", null );
            if( startLat != null && startLon != null )
            {
                // Reverse end address
                endAddress = reverseGeoCodingToAddress( startLat, startLon );
            }
        }

        return endAddress;
    }

    /**
     * Returns TRUE if the cursor is not null, moving it to the first row if it is before it.
     */
    private boolean checkCursorPreconditions( Cursor cursor )
    {
        if( cursor != null )
        {
            if( cursor.isBeforeFirst() )
            {
                cursor.moveToFirst();
            }

            return true;
        }

        return false;
    }

    /**
     * Reversal of the one pair of GEO coordinates.
     */
    private String reverseGeoCodingToAddress( double startLat, double startLon )
    {
        // Any Geocoder failure, such as no network or no backend, is logged, and the method
        // returns null instead of throwing.
        try
        {
            // The address text is in the language of the device's default locale.
            Geocoder mGeoCoder = new Geocoder( getApplicationContext(), Locale.getDefault() );
            // Only the best match is requested.
            List<Address> addresses = mGeoCoder.getFromLocation( startLat, startLon, 1 );
            if( addresses != null && !addresses.isEmpty() )
            {
                // Some address obtained
                Address address = addresses.get( 0 );
                StringBuilder completeAddressSb = new StringBuilder();
                // Address lines are joined with ", ". For example, "Main St 1" and "Springfield"
                // become "Main St 1, Springfield". When getMaxAddressLineIndex is -1 the loop does
                // not run, so the result is an empty string.
                for( int i = 0; i <= address.getMaxAddressLineIndex(); i++ )
                {
                    if( i == 0 )
                    {
                        completeAddressSb.append( address.getAddressLine( i ) );
                    }
                    else
                    {
                        completeAddressSb.append( ", " ).append( address.getAddressLine( i ) );
                    }
                }

                return completeAddressSb.toString();
            }
        }
        catch( Exception ex )
        {
            Timber.w( ex, "Cannot reverse GEO Coding To Address!!!" );
        }

        return null;
    }
}
