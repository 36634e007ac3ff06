/*
 * Describes one photo: its file path, its link to a ride by local id and by server id, its own
 * server id, a deleted flag and a last-update time. The same fields are filled from a cursor,
 * written to ContentValues for storage and carried through a Parcel by writeToParcel and the
 * protected Parcel constructor. The Parcel write and read sequences must list the fields in the
 * same order, including the ride server id in third place and the id written last. Fields are
 * public and mutable, so callers set them directly before saving.
 */
package cz.quatano.android.oneapp.addon.drive.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

public class PhotoEntry extends BaseEntry {

    /**
     * Entry table name
     */
    public static final String TABLE_NAME = "photos";

    /**
     * Content URI with provider
     */
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse( String.format( "content://cz.quatano.addon.content.drive/%s", TABLE_NAME ) );

    // Photo path
    @Column( "TEXT" )
    public static final String COLUMN_PATH = "path";
    // Photo rideId
    @Column( "INTEGER" )
    public static final String COLUMN_RIDE_ID_FK = "ride_id";
    // Server id
    @Column( "TEXT" )
    public static final String COLUMN_REMOTE_ID = "remote_id";
    // Deleted flag
    @Column( "INTEGER" )
    public static final String COLUMN_DELETED = "deleted";
    // Last update time
    @Column( "INTEGER" )
    public static final String COLUMN_LAST_UPDATE = "last_update";
    // Server id of ride
    @Column( "TEXT" )
    public static final String COLUMN_RIDE_REMOTE_ID_FK = "ride_remote_id";

    //region Public variables
    @Nullable
    public String mPath;
    @Nullable
    public Long mRideId;
    public boolean mDeleted;
    @Nullable
    public String mRemoteId;
    /**
     * Left at 0 when the column is missing.
     */
    public long mLastUpdate;
    @Nullable
    public String mRideRemoteId;
    //endregion

    /**
     * Create new instance from cursor
     * @param cursor {@link Cursor} object
     */
    public PhotoEntry( Cursor cursor ) {
        super( cursor );
        // With a null cursor every field keeps its Java default: null strings, null ride id, false
        // and 0.
        if (cursor != null) {
            mPath = CursorUtils.getString( cursor, COLUMN_PATH, null );
            mRideId = CursorUtils.getLong( cursor, COLUMN_RIDE_ID_FK, null );
            mDeleted = CursorUtils.getBoolean( cursor, COLUMN_DELETED, false );
            mRemoteId = CursorUtils.getString( cursor, COLUMN_REMOTE_ID, null );
            mLastUpdate = CursorUtils.getLong( cursor, COLUMN_LAST_UPDATE, 0L );
            mRideRemoteId = CursorUtils.getString( cursor, COLUMN_RIDE_REMOTE_ID_FK, null );
        }
    }

    @Override
    protected void fillContentValues( ContentValues values ) {
        values.put( COLUMN_PATH, mPath );
        values.put( COLUMN_RIDE_ID_FK, mRideId );
        values.put( COLUMN_DELETED, mDeleted );
        values.put( COLUMN_REMOTE_ID, mRemoteId );
        values.put( COLUMN_LAST_UPDATE, mLastUpdate );
        values.put( COLUMN_RIDE_REMOTE_ID_FK, mRideRemoteId );
    }

    /**
     * Rebuilds entries through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PhotoEntry> CREATOR = new Parcelable.Creator<PhotoEntry>() {
        @Override
        public PhotoEntry createFromParcel( Parcel in ) {
            return new PhotoEntry( in );
        }

        @Override
        public PhotoEntry[] newArray( int size ) {
            return new PhotoEntry[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // The base class writes its state first, matching the super(in) call at the start of the
        // Parcel constructor.
        super.writeToParcel( dest, flags );
        dest.writeString( this.mPath );
        // writeValue is used for the boxed Long so that null survives the round trip. It is read
        // back with readValue and a cast.
        dest.writeValue( this.mRideId );
        dest.writeString( this.mRideRemoteId );
        dest.writeByte( this.mDeleted ? (byte) 1 : (byte) 0 );
        dest.writeString( this.mRemoteId );
        dest.writeLong( this.mLastUpdate );
        // Written after all the photo fields, so the constructor must read it last.
        dest.writeValue( this.mId );
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping any two reads of the same type,
     * such as the three strings, would silently put values in the wrong fields.
     */
    protected PhotoEntry( Parcel in ) {
        super( in );
        this.mPath = in.readString();
        this.mRideId = (Long) in.readValue( Long.class.getClassLoader() );
        this.mRideRemoteId = in.readString();
        this.mDeleted = in.readByte() != 0;
        this.mRemoteId = in.readString();
        this.mLastUpdate = in.readLong();
        this.mId = (Long) in.readValue( Long.class.getClassLoader() );
    }

}
