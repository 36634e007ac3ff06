/*
 * Holds one map tile: its zoom level, tile column and row, and the south-west and north-east
 * corners of its geographic bounds, stored as a row of a content-provider table. An instance can
 * be read from a cursor, built from tile coordinates alone with the bounds computed by
 * MapTileUtils, or given every value including the id. All fields are final, so each constructor
 * must assign every one of them. fillContentValues writes the same seven values back as seven
 * columns, with each corner split into a latitude and a longitude column.
 */
package cz.quatano.android.oneapp.addon.drive.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;

import com.google.android.m4b.maps.model.LatLng;
import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

import cz.quatano.android.oneapp.addon.drive.model.map.MapTileUtils;
import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

/**
 * Entry tile info holder entry. Contains tile coordinates with zoom level and bounds
 */
public class MapTile extends BaseEntry {

    /**
     * Also forms the last path segment of CONTENT_URI.
     */
    public static final String TABLE_NAME = "mapTile";

    /**
     * Content URI with provider
     */
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse( String.format( "content://cz.quatano.addon.content.drive/%s", TABLE_NAME ) );

    @Column("INTEGER")
    public static final String COL_ZOOM_LEVEL = "zoomLevel";
    @Column("INTEGER")
    public static final String COL_X = "x";
    @Column("INTEGER")
    public static final String COL_Y = "y";
    @Column( "REAL" )
    public static final String COL_NE_LATITUDE = "neLatitude";
    @Column( "REAL" )
    public static final String COL_NE_LONGITUDE = "neLongitude";
    @Column( "REAL" )
    public static final String COL_SW_LATITUDE = "swLatitude";
    @Column( "REAL" )
    public static final String COL_SW_LONGITUDE = "swLongitude";

    /**
     * Set once by each constructor and never changed afterwards.
     */
    public final LatLng mSouthWest;
    public final LatLng mNorthEast;
    public final int mZoomLevel;
    public final int mX;
    public final int mY;

    /**
     * Create new instance from cursor
     * @param cursor {@link Cursor} object
     */
    public MapTile( Cursor cursor) {
        super(cursor);
        // A null cursor gives tile 0,0 at zoom 0 with the same whole-world bounds used as column
        // fallbacks below.
        if (cursor != null) {
            mZoomLevel = CursorUtils.getInteger(cursor, COL_ZOOM_LEVEL, 0);
            mX = CursorUtils.getInteger(cursor, COL_X, 0);
            mY = CursorUtils.getInteger(cursor, COL_Y, 0);
            // The fallback values are the whole world (-90,-180 to 90, just below 180), so a tile
            // with missing bounds covers everything rather than nothing.
            mSouthWest = new LatLng(CursorUtils.getDouble(cursor, COL_SW_LATITUDE, -90.0),
                    CursorUtils.getDouble(cursor, COL_SW_LONGITUDE, -180.0));
            mNorthEast = new LatLng(CursorUtils.getDouble(cursor, COL_NE_LATITUDE, 90.0),
                    CursorUtils.getDouble(cursor, COL_NE_LONGITUDE,
                            Math.nextAfter(180.0, Double.NEGATIVE_INFINITY)));
        } else {
            mZoomLevel = 0;
            mX = 0;
            mY = 0;
            mSouthWest = new LatLng(-90.0, -180.0);
            // Math.nextAfter gives the largest double below 180, so the east edge stays just short
            // of 180 in both branches.
            mNorthEast = new LatLng(90.0, Math.nextAfter(180.0, Double.NEGATIVE_INFINITY));
        }
    }

    /**
     * The id is not assigned here. Both corners are derived from the same x, y and zoom, so they
     * always match the tile.
     */
    public MapTile(int mZoomLevel, int mX, int mY) {
        this.mZoomLevel = mZoomLevel;
        this.mX = mX;
        this.mY = mY;
        mSouthWest = MapTileUtils.getTileSouthWestLatLng(new Point(mX, mY), mZoomLevel);
        mNorthEast = MapTileUtils.getTileNorthEastLatLng(new Point(mX, mY), mZoomLevel);
    }

    /**
     * Takes the bounds as given and derives nothing, so the caller must keep them consistent with
     * x, y and zoom.
     */
    MapTile(long id, int mZoomLevel, int mX, int mY, LatLng mSouthWest, LatLng mNorthEast) {
        this.mId = id;
        this.mZoomLevel = mZoomLevel;
        this.mX = mX;
        this.mY = mY;
        this.mSouthWest = mSouthWest;
        this.mNorthEast = mNorthEast;
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        values.put(COL_ZOOM_LEVEL, mZoomLevel);
        values.put(COL_X, mX);
        values.put(COL_Y, mY);
        values.put(COL_SW_LATITUDE, mSouthWest.latitude);
        values.put(COL_SW_LONGITUDE, mSouthWest.longitude);
        values.put(COL_NE_LATITUDE, mNorthEast.latitude);
        values.put(COL_NE_LONGITUDE, mNorthEast.longitude);
    }
}
