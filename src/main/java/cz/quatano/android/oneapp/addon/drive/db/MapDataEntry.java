/*
 * Models one recorded sample of a ride in table_map_data: time, position, engine and g-force
 * values, plus flags for a stopped ride or a refuel. The @Column constants name the columns;
 * DbProvider's onUpgrade passes this class to TableUpdater.addMissingColumns, and
 * JoinedMapDataMapTile reads these names when it builds its aliased columns. Instances come from a
 * cursor positioned on a row of this table, or from the positional values read by
 * JoinedMapDataMapTile. fillContentValues writes the fields back for inserts and updates. The
 * Parcelable members carry an instance between components, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package cz.quatano.android.oneapp.addon.drive.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.android.m4b.maps.model.LatLng;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

public class MapDataEntry extends BaseEntry {

    /** Table columns as string and their types */
    public static final String TABLE_NAME                   = "table_map_data";
    /**
     * Adding a column means adding an annotated constant plus matching handling in the cursor
     * constructor, fillContentValues, both Parcel methods, and the projection and index reads in
     * JoinedMapDataMapTile.
     */
    @Column("INTEGER")
    public static final String COLUMN_TIME                  = "time";
    @Column("REAL")
    public static final String COLUMN_LAT                   = "lat";
    @Column("REAL")
    public static final String COLUMN_LONG                  = "long";
    @Column("REAL")
    public static final String COLUMN_EFFI                  = "effi";
    @Column("REAL")
    public static final String COLUMN_RPM                   = "rpm";
    @Column("REAL")
    public static final String COLUMN_CONSUMPTION           = "consumption";
    @Column("REAL")
    public static final String COLUMN_G_FRONT_BACK          = "g_front";
    @Column("REAL")
    public static final String COLUMN_SPEED                 = "speed";
    @Column("INTEGER")
    public static final String COLUMN_RIDE_STOPPED          = "ride_stopped";
    @Column("INTEGER")
    public static final String COLUMN_RIDE_ENTRY_FK         = "ride_entry_key";
    @Column("INTEGER")
    public static final String COLUMN_REFUEL                = "refuel";
    @Column("REAL")
    public static final String COLUMN_OUTPUT_POWER          = "outputPower";
    /**
     * g_left and g_right hold the sideways force split by side; version 7's upgrade moved positive
     * g_left values into g_right.
     */
    @Column("REAL")
    public static final String COLUMN_G_LEFT                = "g_left";
    @Column("REAL")
    public static final String COLUMN_G_RIGHT               = "g_right";

    /** Project URI to access data */
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse(String.format(DbProvider.URI_BASE, TABLE_NAME));

    /**
     * Boxed types let a missing column or SQL NULL stay null instead of becoming zero.
     */
    public Long mTime;
    public Double mLatitude;
    public Double mLongitude;
    public Double mEfficiency;
    public Double mRPM;
    public Double mConsumption;
    public Double mGFrontBack;
    public Double speed;
    /**
     * Plain booleans, so a missing value becomes false rather than null.
     */
    public boolean rideStopped;
    public Long rideEntryFK;
    public boolean refuel;
    public Double mOutputPower;
    public Double mGLeft;
    public Double mGRight;

    /**
     * Cache for getLatLng. It is written to the parcel but not to ContentValues.
     */
    private LatLng latLng;

    /**
     * Reads by column name, so it works with any projection that includes these columns; a column
     * that is absent or NULL gets the default passed to CursorUtils.
     */
    public MapDataEntry(final Cursor cursor) {
        super(cursor);
        if(cursor != null) {
            mTime = CursorUtils.getLong(cursor, COLUMN_TIME, null);
            mLatitude = CursorUtils.getDouble(cursor, COLUMN_LAT, null);
            mLongitude = CursorUtils.getDouble(cursor, COLUMN_LONG, null);
            mEfficiency = CursorUtils.getDouble(cursor, COLUMN_EFFI, null);
            mRPM = CursorUtils.getDouble(cursor, COLUMN_RPM, null);
            mConsumption = CursorUtils.getDouble(cursor, COLUMN_CONSUMPTION, null);
            mGFrontBack = CursorUtils.getDouble(cursor, COLUMN_G_FRONT_BACK, null);
            speed = CursorUtils.getDouble(cursor, COLUMN_SPEED, null);
            // Integer flags default to 0, so a missing ride_stopped gives false; any non-zero
            // stored value gives true.
            rideStopped = !CursorUtils.getInteger(cursor, COLUMN_RIDE_STOPPED, 0).equals(0);
            rideEntryFK = CursorUtils.getLong(cursor, COLUMN_RIDE_ENTRY_FK, null);
            refuel = !CursorUtils.getInteger(cursor, COLUMN_REFUEL, 0).equals(0);
            mOutputPower = CursorUtils.getDouble(cursor, COLUMN_OUTPUT_POWER, null);
            mGLeft = CursorUtils.getDouble(cursor, COLUMN_G_LEFT, null);
            mGRight = CursorUtils.getDouble(cursor, COLUMN_G_RIGHT, null);
        }
    }

    /**
     * Constructor needed to load data from database parts, which we have in JoinedMapDataMapTile
     * @param id row id
     * @param time time of data
     * @param latitude geo latitude
     * @param longitude geo longitude
     * @param efficiency calculated efficiency
     * @param rpm engine rotations per minute
     * @param mConsumption consumption
     * @param mGFrontBack front/back g-force
     * @param speed speed
     * @param rideStopped whether the ride was stopped
     * @param rideEntryFK id of the ride entry
     * @param refuel whether refuelling happened
     * @param outputPower output power
     * @param gLeft left g-force
     * @param gRight right g-force
     */
    MapDataEntry(long id, Long time, Double latitude, Double longitude, Double efficiency, Double rpm, Double mConsumption, Double mGFrontBack,
                 Double speed, boolean rideStopped, Long rideEntryFK, boolean refuel, Double outputPower, Double gLeft, Double gRight) {
        // mId is set directly because no cursor is passed to a BaseEntry constructor here; latLng
        // stays unset until getLatLng builds it.
        mId = id;
        this.mTime = time;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mEfficiency = efficiency;
        this.mRPM = rpm;
        this.mConsumption = mConsumption;
        this.mGFrontBack = mGFrontBack;
        this.speed = speed;
        this.rideStopped = rideStopped;
        this.rideEntryFK = rideEntryFK;
        this.refuel = refuel;
        this.mOutputPower = outputPower;
        this.mGLeft = gLeft;
        this.mGRight = gRight;
    }

    @Override
    protected void fillContentValues(ContentValues values){
        // Every field is put even when null, so an update built from these values overwrites
        // stored columns with NULL where the field is null.
        values.put(COLUMN_TIME, mTime);
        values.put(COLUMN_LAT, mLatitude);
        values.put(COLUMN_LONG, mLongitude);
        values.put(COLUMN_EFFI, mEfficiency);
        values.put(COLUMN_RPM, mRPM);
        values.put(COLUMN_CONSUMPTION, mConsumption);
        values.put(COLUMN_G_FRONT_BACK, mGFrontBack);
        values.put(COLUMN_SPEED, speed);
        // The booleans are put as Boolean values, and the cursor constructor reads them back as 0
        // or 1 integers.
        values.put(COLUMN_RIDE_STOPPED, rideStopped);
        values.put(COLUMN_RIDE_ENTRY_FK, rideEntryFK);
        values.put(COLUMN_REFUEL, refuel);
        values.put(COLUMN_OUTPUT_POWER, mOutputPower);
        values.put(COLUMN_G_LEFT, mGLeft);
        values.put(COLUMN_G_RIGHT, mGRight);
    }

    /**
     * Get location based on Lat-Lon get from database
     * @return new LatLng (created lazily) if possible, null if no data available
     */
    @Nullable
    public LatLng getLatLng() {
        // Built once, on the first call where both coordinates are set. After that the cached
        // object is returned even if mLatitude or mLongitude change later. While either coordinate
        // is null, the result is null.
        if (latLng == null && mLatitude != null && mLongitude != null) {
            latLng = new LatLng(mLatitude, mLongitude);
        }
        return latLng;
    }

    @Nullable
    public Long getTime() {
        return mTime;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof MapDataEntry)) {
            return false;
        }
        final MapDataEntry rightSide = (MapDataEntry)other;
        // Equality uses only the row id, so two entries with the same id but different
        // measurements are equal.
        if(!mId.equals(rightSide.mId)) {
            return false;
        }
        return true;
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MapDataEntry> CREATOR = new Parcelable.Creator<MapDataEntry>() {
        @Override
        public MapDataEntry createFromParcel(Parcel in) {
            return new MapDataEntry(in);
        }

        @Override
        public MapDataEntry[] newArray(int size) {
            return new MapDataEntry[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields come first because the Parcel constructor calls super(in) before
        // reading the fields below.
        super.writeToParcel(dest, flags);
        dest.writeValue(mTime);
        dest.writeValue(mLatitude);
        dest.writeValue(mLongitude);
        dest.writeValue(mEfficiency);
        dest.writeValue(mRPM);
        dest.writeValue(mConsumption);
        dest.writeValue(mGFrontBack);
        dest.writeValue(speed);
        // The booleans go as single bytes, and the constructor reads them back with readByte() !=
        // 0.
        dest.writeByte((byte) (rideStopped ? 1 : 0));
        dest.writeValue(rideEntryFK);
        dest.writeByte((byte) (refuel ? 1 : 0));
        dest.writeValue(mOutputPower);
        dest.writeValue(mGLeft);
        dest.writeValue(mGRight);
        // The cached position is written too; writeParcelable accepts null, so an entry whose
        // position was never requested round-trips with latLng null.
        dest.writeParcelable(latLng, flags);
        // mId goes last, after the parent's part, so the constructor must read it last as well.
        dest.writeValue(mId);
    }

    protected MapDataEntry(Parcel in) {
        super(in);
        mTime = (Long) in.readValue(Long.class.getClassLoader());
        mLatitude = (Double) in.readValue(Double.class.getClassLoader());
        mLongitude = (Double) in.readValue(Double.class.getClassLoader());
        mEfficiency = (Double) in.readValue(Double.class.getClassLoader());
        mRPM = (Double) in.readValue(Double.class.getClassLoader());
        mConsumption = (Double) in.readValue(Double.class.getClassLoader());
        mGFrontBack = (Double) in.readValue(Double.class.getClassLoader());
        speed = (Double) in.readValue(Double.class.getClassLoader());
        // The read order must mirror writeToParcel exactly; a swapped pair would put values into
        // the wrong fields or make a cast fail.
        rideStopped = in.readByte() != 0;
        rideEntryFK = (Long) in.readValue(Long.class.getClassLoader());
        refuel = in.readByte() != 0;
        mOutputPower = (Double) in.readValue(Double.class.getClassLoader());
        mGLeft = (Double) in.readValue(Double.class.getClassLoader());
        mGRight = (Double) in.readValue(Double.class.getClassLoader());
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        // Reading mId here overwrites whatever super(in) set for it with the value written last.
        mId = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
}
