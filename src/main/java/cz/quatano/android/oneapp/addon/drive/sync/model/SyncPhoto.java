/*
 * Moves one logbook photo between local storage and sync JSON as two values: its ride's remote id
 * and the file's bytes as unwrapped Base64. The constructor serves uploads: it loads the
 * PhotoEntry by local id, resolves the ride's remote id and encodes the file, throwing
 * IncompleteDataError when any piece is missing, so a constructed instance has both fields set.
 * save serves downloads: it decodes the content into the logbook folder under the item's remote
 * id, then updates or inserts the PhotoEntry row linked to the local ride with that remote id.
 */
package cz.quatano.android.oneapp.addon.drive.sync.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.PhotoEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringBufferInputStream;

/**
 * Class for {@link PhotoEntry} synchronization
 */
@SuppressWarnings( { "CanBeFinal", "FieldCanBeLocal" } )
public class SyncPhoto
{
    // Remote id of the owning ride. The server references rides by remote id, not by local row id.
    @SerializedName( "rideId" )
    @Expose
    private String mRideRemoteId;

    // Whole file content as Base64 with no line breaks.
    @SerializedName( "image" )
    @Expose
    private String mBase64;

    public SyncPhoto( ContentResolver resolver, long photoId ) throws IncompleteDataError
    {
        // A null projection loads every column that PhotoEntry reads.
        Cursor cursor = resolver.query( ContentUris.withAppendedId( PhotoEntry.CONTENT_URI, photoId ),
                null, null, null, null );

        try
        {
            if ( cursor == null || ! cursor.moveToFirst() )
            {
                throw new IncompleteDataError( "No PhotoEntry for id: %d", photoId );
            }

            PhotoEntry entry = new PhotoEntry( cursor );

            // check Ride, save its remote_id to be used later
            if ( entry.mRideId == null )
            {
                throw new IncompleteDataError( "Missing Ride ID for photo %d", photoId );
            }
            mRideRemoteId = getRideRemoteId( resolver, entry.mRideId );
            if ( mRideRemoteId == null )
            {
                throw new IncompleteDataError( "No Ride remote ID for photo %d, rideId %d", photoId, entry.mRideId );
            }

            // check file existence and "Base64"-ize it
            if ( entry.mPath == null )
            {
                throw new IncompleteDataError( "Missing file path for photo %d", photoId );
            }
            File file = new File( entry.mPath );
            if ( ! file.exists() )
            {
                throw new IncompleteDataError( "Photo file does not exist. PhotoID: %d, photo path: %s", photoId, entry.mPath );
            }
            mBase64 = createBase64( file );
            if ( mBase64 == null )
            {
                throw new IncompleteDataError( "Base64 creation error for photo ID %d, path: %s", photoId, entry.mPath );
            }
        }
        finally
        {
            // Runs on every path, including each IncompleteDataError thrown above.
            CursorUtils.closeCursor( cursor );
        }
    }

    @Nullable
    private String getRideRemoteId( ContentResolver resolver, long localRideId )
    {
        // Returns null when no ride row matches; otherwise it returns whatever CursorUtils reads
        // for remote_id, with null as the default.
        Cursor cursor = resolver.query( ContentUris.withAppendedId( RideEntry.CONTENT_URI, localRideId ),
                new String[0], null, null, null );
        String remoteId = null;
        if ( cursor != null && cursor.moveToFirst() )
        {
            remoteId = CursorUtils.getString( cursor, "remote_id", null );
        }
        CursorUtils.closeCursor( cursor );
        return remoteId;
    }

    // Despite its name, this returns the first RideEntry whose remote_id matches, or null when
    // there is none.
    @Nullable
    private RideEntry getRideId( ContentResolver resolver, String rideRemoteId )
    {
        Cursor cursor = resolver.query( RideEntry.CONTENT_URI, null, "remote_id = ?",
                new String[] { rideRemoteId }, null );
        RideEntry entry = null;
        if ( cursor != null && cursor.moveToFirst() )
        {
            entry = new RideEntry( cursor );
        }
        CursorUtils.closeCursor( cursor );
        return entry;
    }

    @Nullable
    private String createBase64( File file )
    {
        if ( file == null || ! file.exists() )
            return null;

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;

        try
        {
            long fileSize = file.length();
            // Base64 writes 4 characters for every 3 bytes, so a 1000-byte file gives ceil(1333.3)
            // = 1334 as a starting capacity while the real output is 1336. The buffer grows as
            // needed, and an empty file starts at 32.
            long expectedStringSize = fileSize > 0 ? (long)Math.ceil( fileSize / 3d * 4d ) : 32;

            baos = new ByteArrayOutputStream( (int)expectedStringSize );
            Base64OutputStream b64os = new Base64OutputStream( baos, Base64.NO_WRAP );
            fis = new FileInputStream( file );

            byte[] buf = new byte[ 1024 ];
            int len;
            while( (len = fis.read( buf )) >= 0 )
            {
                b64os.write( buf, 0, len );
            }

            // Closing flushes the final partial 3-byte group and its padding into baos, so it must
            // happen before toString.
            b64os.flush();
            b64os.close();

            return baos.toString();
        }
        catch( Throwable throwable )
        {
            Application.getInstance().onError( throwable, "Base64 error for file %s", file.getAbsolutePath() );
            return null;
        }
        finally
        {
            MiscUtils.closeStream( fis );
            MiscUtils.closeStream( baos );
        }
    }

    public boolean save( AddonApplication context, @Nullable Long localId, String remoteId, SyncableItem item )
    {
        // Guards instances filled by Gson whose JSON lacked either field.
        if ( mRideRemoteId == null || mBase64 == null )
            return false;

        File folder = RideEntry.getLogbookFolder( context );
        RideEntry ride = getRideId( context.getContentResolver(), mRideRemoteId );
        // The ride may not exist locally yet, and in that case ride_id is stored as null while
        // ride_remote_id is still kept.
        Long rideLocalId = ride != null ? ride.getId() : null;

        if ( folder == null || ! folder.isDirectory() )
            return false;

        // The file name comes from the server's remoteId, so the next check rejects names such as
        // "../x" that resolve outside the folder.
        File file = new File( folder, remoteId );
        if ( ! isInsideFolder( folder, file ) )
            return false;

        FileOutputStream fos = null;
        StringBufferInputStream sbis = null;
        try
        {
            fos = new FileOutputStream( file );

            Base64InputStream b64is = new Base64InputStream(
                    sbis = new StringBufferInputStream( mBase64 ), Base64.NO_WRAP );

            byte[] buf = new byte[ 1024 ];
            int len;
            while ( ( len = b64is.read( buf ) ) >= 0 )
            {
                fos.write( buf, 0, len );
            }

            fos.flush();
        }
        catch ( IOException ex )
        {
            // A read or write error returns false before any database row is touched.
            return false;
        }
        finally
        {
            MiscUtils.closeStream( fos );
            MiscUtils.closeStream( sbis );
        }

        // The row is written only after the file has been written without an I/O error.
        ContentValues cv = new ContentValues();
        cv.put( "path", file.getAbsolutePath() );
        cv.put( "ride_id", rideLocalId );
        cv.put( "ride_remote_id", mRideRemoteId );
        cv.put( "remote_id", remoteId );
        cv.put( "last_update", item.getUpdateTime() );
        cv.put( "deleted", false );

        // An update counts as success only when exactly one row changed.
        if( localId != null )
        {
            return context.getContentResolver().update(
                    ContentUris.withAppendedId( PhotoEntry.CONTENT_URI, localId ),
                    cv,
                    null,
                    null
            ) == 1;
        }

        Uri uri = context.getContentResolver().insert( PhotoEntry.CONTENT_URI, cv );
        // An insert counts as success only when the returned URI carries a nonzero row id.
        return uri != null && ContentUris.parseId( uri ) != 0L;
    }

    // Canonical paths resolve ".." and symlinks. The trailing separator keeps "/a/logbook2/x" from
    // matching the base "/a/logbook", and it also rejects the folder itself, for example with an
    // empty remoteId.
    private static boolean isInsideFolder( File folder, File file )
    {
        try
        {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith( base.endsWith( File.separator ) ? base : base + File.separator );
        }
        catch ( IOException ex )
        {
            return false;
        }
    }

    public static class IncompleteDataError extends Exception
    {
        /**
         * The message is a String.format pattern, so "No PhotoEntry for id: %d" with 5 becomes "No
         * PhotoEntry for id: 5".
         */
        public IncompleteDataError( String message, Object... args )
        {
            super( String.format( message, args ) );
        }
    }
}
