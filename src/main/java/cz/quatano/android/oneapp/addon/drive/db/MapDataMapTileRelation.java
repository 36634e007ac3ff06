package cz.quatano.android.oneapp.addon.drive.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

/**
 * Links a map tile to a pair of map data entries, first and second, with the distance between
 * them.
 */
public class MapDataMapTileRelation extends BaseEntry {

    /** Table columns as string and their types */
    public static final String TABLE_NAME                   = "mapDataMapTile";
    @Column("INTEGER")
    public static final String MAP_TILE_ID                  = "mapTileId";
    @Column("INTEGER")
    public static final String MAP_DATA_FIRST_ID            = "mapDataFirst";
    @Column("INTEGER")
    public static final String MAP_DATA_SECOND_ID           = "mapDataSecond";
    @Column("REAL")
    public static final String DISTANCE                     = "distance";

    /** Project URI to access data */
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse(String.format(DbProvider.URI_BASE, TABLE_NAME));

    /**
     * The fields are final, so a relation cannot change after construction. Of the constructors
     * here, only the package-private one sets mId.
     */
    public final long mMapTileId;
    public final long mMapDataFirstId;
    public final long mMapDataSecondId;
    public final double mDistance;

    public MapDataMapTileRelation(final Cursor cursor) {
        super(cursor);
        if(cursor != null) {
            // -1 marks an id or distance the cursor did not provide.
            mMapTileId = CursorUtils.getLong(cursor, MAP_TILE_ID, -1l);
            mMapDataFirstId = CursorUtils.getLong(cursor, MAP_DATA_FIRST_ID, -1l);
            mMapDataSecondId = CursorUtils.getLong(cursor, MAP_DATA_SECOND_ID, -1l);
            mDistance = CursorUtils.getDouble(cursor, DISTANCE, -1.0);
        } else {
            // A null cursor gives the same -1 markers for every field.
            mMapTileId = -1l;
            mMapDataFirstId = -1l;
            mMapDataSecondId = -1l;
            mDistance = -1.0;
        }
    }

    /**
     * New relation between two MapDataEntry and MapTile
     * @param mapTileId map tile id
     * @param mapDataFirstId map data first id
     * @param mapDataSecondId map data second id
     * @param distance distance between data entries
     */
    public MapDataMapTileRelation(long mapTileId, long mapDataFirstId, long mapDataSecondId, double distance) {
        // Does not set mId, unlike the package-private constructor used for joined rows.
        mMapTileId = mapTileId;
        mMapDataFirstId = mapDataFirstId;
        mMapDataSecondId = mapDataSecondId;
        mDistance = distance;
    }

    /**
     * Create relation with all values already set
     * @param id row id
     * @param mapTileId map tile id
     * @param mapDataFirstId map data first id
     * @param mapDataSecondId map data second id
     * @param distance distance between data entries
     */
    MapDataMapTileRelation(long id, long mapTileId, long mapDataFirstId, long mapDataSecondId, double distance) {
        mId = id;
        mMapTileId = mapTileId;
        mMapDataFirstId = mapDataFirstId;
        mMapDataSecondId = mapDataSecondId;
        mDistance = distance;
    }

    @Override
    protected void fillContentValues(ContentValues values){
        // A relation read from an incomplete cursor writes its -1 markers as they are.
        values.put(MAP_TILE_ID, mMapTileId);
        values.put(MAP_DATA_FIRST_ID, mMapDataFirstId);
        values.put(MAP_DATA_SECOND_ID, mMapDataSecondId);
        values.put(DISTANCE, mDistance);
    }
}
