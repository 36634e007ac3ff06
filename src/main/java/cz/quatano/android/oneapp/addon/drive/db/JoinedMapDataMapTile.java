/*
 * Reads and deletes rows of a virtual table that pairs each tile relation with its map tile and
 * both of its map data entries. JOINED_TABLES is an inner join in which the relation table appears
 * once, the tile table once, and table_map_data twice, under the aliases "first" and "second". The
 * constants below qualify each column with its alias so the two data copies do not clash. query
 * selects ORDERED_PROJECTION over the join, and the constructor then reads the result by column
 * position, so both must change together. DbProvider calls query and delete for the
 * joinedMapDataMapTile URI, and both tie change notifications to the relation table's URI.
 */
package cz.quatano.android.oneapp.addon.drive.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.android.m4b.maps.model.LatLng;

/**
 * Not an actual table or view but a join one.
 */
public class JoinedMapDataMapTile {

    /**
     * This name is never created in SQLite; DbProvider compares it with the first URI path segment
     * to route calls here.
     */
    public static final String TABLE_NAME       = "joinedMapDataMapTile";
    public static final String RELATION_ALIAS   = "rel";
    public static final String TILE_ALIAS       = "tile";
    public static final String FIRST_ALIAS      = "first";
    public static final String SECOND_ALIAS     = "second";
    /**
     * Because these are inner joins, a relation row appears only when its tile and both referenced
     * map data rows exist. The tile table is named by the literal "mapTile" rather than a
     * constant.
     */
    public static final String JOINED_TABLES    = "(("
            + MapDataMapTileRelation.TABLE_NAME + " AS " + RELATION_ALIAS + " INNER JOIN "
            + "mapTile AS " + TILE_ALIAS + " ON " + RELATION_ALIAS + "." + MapDataMapTileRelation.MAP_TILE_ID + " = " + TILE_ALIAS + "._id) INNER JOIN "
            + MapDataEntry.TABLE_NAME + " AS " + FIRST_ALIAS + " ON " + RELATION_ALIAS + "." + MapDataMapTileRelation.MAP_DATA_FIRST_ID + " = " + FIRST_ALIAS + "._id) INNER JOIN "
            + MapDataEntry.TABLE_NAME + " AS " + SECOND_ALIAS + " ON " + RELATION_ALIAS + "." + MapDataMapTileRelation.MAP_DATA_SECOND_ID + " = " + SECOND_ALIAS + "._id";

    /**
     * Alias-qualified names are needed in selections and sort orders, e.g. "first.time" and
     * "second.time" differ although both come from the column "time".
     */
    public static final String REL_ID                   = RELATION_ALIAS + "._id";
    public static final String REL_TILE_ID              = RELATION_ALIAS + "." + MapDataMapTileRelation.MAP_TILE_ID;
    public static final String REL_DATA_FIRST_ID        = RELATION_ALIAS + "." + MapDataMapTileRelation.MAP_DATA_FIRST_ID;
    public static final String REL_DATA_SECOND_ID       = RELATION_ALIAS + "." + MapDataMapTileRelation.MAP_DATA_SECOND_ID;
    public static final String REL_DISTANCE             = RELATION_ALIAS + "." + MapDataMapTileRelation.DISTANCE;

    public static final String TILE_ID                  = TILE_ALIAS + "._id";
    public static final String TILE_ZOOM_LEVEL          = TILE_ALIAS + ".zoomLevel";
    public static final String TILE_X                   = TILE_ALIAS + ".x";
    public static final String TILE_Y                   = TILE_ALIAS + ".y";
    public static final String TILE_SW_LATITUDE         = TILE_ALIAS + ".swLatitude";
    public static final String TILE_NE_LATITUDE         = TILE_ALIAS + ".neLatitude";
    public static final String TILE_SW_LONGITUDE        = TILE_ALIAS + ".swLongitude";
    public static final String TILE_NE_LONGITUDE        = TILE_ALIAS + ".neLongitude";

    public static final String FIRST_ID                 = FIRST_ALIAS + "._id";
    public static final String FIRST_TIME               = FIRST_ALIAS + "." + MapDataEntry.COLUMN_TIME;
    public static final String FIRST_LAT                = FIRST_ALIAS + "." + MapDataEntry.COLUMN_LAT;
    public static final String FIRST_LONG               = FIRST_ALIAS + "." + MapDataEntry.COLUMN_LONG;
    public static final String FIRST_EFFI               = FIRST_ALIAS + "." + MapDataEntry.COLUMN_EFFI;
    public static final String FIRST_RPM                = FIRST_ALIAS + "." + MapDataEntry.COLUMN_RPM;
    public static final String FIRST_CONSUMPTION        = FIRST_ALIAS + "." + MapDataEntry.COLUMN_CONSUMPTION;
    public static final String FIRST_G_FRONT_BACK       = FIRST_ALIAS + "." + MapDataEntry.COLUMN_G_FRONT_BACK;
    public static final String FIRST_G_LEFT             = FIRST_ALIAS + "." + MapDataEntry.COLUMN_G_LEFT;
    public static final String FIRST_G_RIGHT            = FIRST_ALIAS + "." + MapDataEntry.COLUMN_G_RIGHT;
    public static final String FIRST_SPEED              = FIRST_ALIAS + "." + MapDataEntry.COLUMN_SPEED;
    public static final String FIRST_RIDE_STOPPED       = FIRST_ALIAS + "." + MapDataEntry.COLUMN_RIDE_STOPPED;
    public static final String FIRST_RIDE_ENTRY_FK      = FIRST_ALIAS + "." + MapDataEntry.COLUMN_RIDE_ENTRY_FK;
    public static final String FIRST_REFUEL             = FIRST_ALIAS + "." + MapDataEntry.COLUMN_REFUEL;
    public static final String FIRST_OUTPUT_POWER       = FIRST_ALIAS + "." + MapDataEntry.COLUMN_OUTPUT_POWER;

    public static final String SECOND_ID                = SECOND_ALIAS + "._id";
    public static final String SECOND_TIME              = SECOND_ALIAS + "." + MapDataEntry.COLUMN_TIME;
    public static final String SECOND_LAT               = SECOND_ALIAS + "." + MapDataEntry.COLUMN_LAT;
    public static final String SECOND_LONG              = SECOND_ALIAS + "." + MapDataEntry.COLUMN_LONG;
    public static final String SECOND_EFFI              = SECOND_ALIAS + "." + MapDataEntry.COLUMN_EFFI;
    public static final String SECOND_RPM               = SECOND_ALIAS + "." + MapDataEntry.COLUMN_RPM;
    public static final String SECOND_CONSUMPTION       = SECOND_ALIAS + "." + MapDataEntry.COLUMN_CONSUMPTION;
    public static final String SECOND_G_FRONT_BACK      = SECOND_ALIAS + "." + MapDataEntry.COLUMN_G_FRONT_BACK;
    public static final String SECOND_G_LEFT            = SECOND_ALIAS + "." + MapDataEntry.COLUMN_G_LEFT;
    public static final String SECOND_G_RIGHT           = SECOND_ALIAS + "." + MapDataEntry.COLUMN_G_RIGHT;
    public static final String SECOND_SPEED             = SECOND_ALIAS + "." + MapDataEntry.COLUMN_SPEED;
    public static final String SECOND_RIDE_STOPPED      = SECOND_ALIAS + "." + MapDataEntry.COLUMN_RIDE_STOPPED;
    public static final String SECOND_RIDE_ENTRY_FK     = SECOND_ALIAS + "." + MapDataEntry.COLUMN_RIDE_ENTRY_FK;
    public static final String SECOND_REFUEL            = SECOND_ALIAS + "." + MapDataEntry.COLUMN_REFUEL;
    public static final String SECOND_OUTPUT_POWER      = SECOND_ALIAS + "." + MapDataEntry.COLUMN_OUTPUT_POWER;

    /**
     * Built like the real tables' URIs, so it resolves to DbProvider under the
     * joinedMapDataMapTile path.
     */
    public static final Uri CONTENT_URI = Uri.parse(String.format(DbProvider.URI_BASE, TABLE_NAME));

    /**
     * Join of three tables: MapData::MapDataMapTile::MapTile
     */
    public final MapDataMapTileRelation mRelation;
    /**
     * The tile row the relation points to through mapTileId.
     */
    public final MapTile mTile;
    /**
     * mFirst and mSecond are the two map data rows joined through the "first" and "second"
     * aliases; each is a full MapDataEntry built from its own block of columns.
     */
    public final MapDataEntry mFirst;
    public final MapDataEntry mSecond;

    /**
     * Order matters because the constructor reads by index. Columns added later (output power,
     * g-left, g-right, distance) are appended at 36 to 42 rather than placed beside their group,
     * which keeps indexes 0 to 35 stable. A new column should be appended here and read at its new
     * index.
     */
    public static final String[] ORDERED_PROJECTION = {
            // relation
            REL_ID,
            REL_TILE_ID,
            REL_DATA_FIRST_ID,
            REL_DATA_SECOND_ID,
            // tile
            TILE_ID,
            TILE_ZOOM_LEVEL,
            TILE_X,
            TILE_Y,
            TILE_SW_LATITUDE,
            TILE_NE_LATITUDE,
            TILE_SW_LONGITUDE,
            TILE_NE_LONGITUDE,
            // first
            FIRST_ID, // 12
            FIRST_TIME, // 13
            FIRST_LAT,
            FIRST_LONG,
            FIRST_EFFI,
            FIRST_RPM,
            FIRST_CONSUMPTION,
            FIRST_G_FRONT_BACK,
            FIRST_SPEED, // 20
            FIRST_RIDE_STOPPED,
            FIRST_RIDE_ENTRY_FK,
            FIRST_REFUEL,
            // second
            SECOND_ID, // 24
            SECOND_TIME, // 25
            SECOND_LAT,
            SECOND_LONG,
            SECOND_EFFI,
            SECOND_RPM,
            SECOND_CONSUMPTION,
            SECOND_G_FRONT_BACK,
            SECOND_SPEED, // 32
            SECOND_RIDE_STOPPED,
            SECOND_RIDE_ENTRY_FK,
            SECOND_REFUEL,
            FIRST_OUTPUT_POWER, // 36
            FIRST_G_LEFT, // 37
            FIRST_G_RIGHT, // 38
            SECOND_OUTPUT_POWER, // 39
            SECOND_G_LEFT, // 40
            SECOND_G_RIGHT, // 41
            REL_DISTANCE // 42
    };

    /**
     * Builds a plain SELECT over the join; selection and sortOrder must use alias-qualified names
     * such as TILE_ZOOM_LEVEL, because unqualified names like "time" match both map data copies.
     */
    public static Cursor query(Context context, SQLiteDatabase db, String selection, String[] selectionArgs, String sortOrder) {
        // The empty strings are passed as groupBy and having, so no grouping is applied.
        Cursor c = db.query(JoinedMapDataMapTile.JOINED_TABLES, ORDERED_PROJECTION, selection, selectionArgs, "", "", sortOrder);
        if (c != null) {
            // The cursor watches only the relation table's URI, so it is told to reload when
            // relation rows change through a notifying path, including delete below.
            c.setNotificationUri(context.getContentResolver(), MapDataMapTileRelation.CONTENT_URI);
        }
        return c;
    }

    /**
     * Deletes relation rows only; tiles and map data rows are left in place.
     */
    public static int delete(Context context, SQLiteDatabase db, String selection, String[] selectionArgs) {
        // A DELETE cannot target a join directly, so the matching relation ids are gathered by a
        // subselect over the join, which lets selection filter on tile or map data columns. For
        // example, selection "tile.zoomLevel = ?" with argument "15" removes the relations of
        // every zoom 15 tile. A null selection removes every relation row that has a tile and both
        // entries.
        int ret = db.delete(MapDataMapTileRelation.TABLE_NAME, "_id IN (" +
                        "SELECT " + JoinedMapDataMapTile.REL_ID + " FROM " + JoinedMapDataMapTile.JOINED_TABLES +
                        (selection != null ? " WHERE " + selection : "") + ")",
                selectionArgs);
        if (ret > 0) {
            // Notification is skipped when nothing was deleted, so observers do not reload for a
            // no-op.
            context.getContentResolver().notifyChange(MapDataMapTileRelation.CONTENT_URI, null);
        }
        return ret;
    }

    /**
     * Expects a cursor positioned on a row produced by query, since it reads by index and not by
     * column name.
     */
    public JoinedMapDataMapTile(final Cursor cursor) {
        if(cursor != null) {
            // values are read by their position in ORDERED_PROJECTION
            mRelation = new MapDataMapTileRelation(cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2),
                    cursor.getLong(3),
                    cursor.getDouble(42));
            // Index 8 and 10 give the southwest corner, 9 and 11 the northeast, because
            // ORDERED_PROJECTION lists both latitudes before both longitudes.
            mTile = new MapTile(cursor.getLong(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    new LatLng(cursor.getDouble(8),
                            cursor.getDouble(10)),
                    new LatLng(cursor.getDouble(9),
                            cursor.getDouble(11)));
            // Boolean columns are stored as integers, so any non-zero value reads as true.
            mFirst = new MapDataEntry(
                    cursor.getLong(12), // ID
                    cursor.getLong(13), // time
                    cursor.getDouble(14), // lat
                    cursor.getDouble(15), // lon
                    cursor.getDouble(16), // effi
                    cursor.getDouble(17), // rpm
                    cursor.getDouble(18), // consumption
                    cursor.getDouble(19), // g-front
                    cursor.getDouble(20), // speed
                    cursor.getInt(21) != 0, // stopped
                    cursor.getLong(22), // fk to ride entry
                    cursor.getInt(23) != 0, // refuel
                    cursor.getDouble(36), // output power
                    cursor.getDouble(37), // g-left
                    cursor.getDouble(38)); // g-right
            // The same layout as mFirst, shifted by 12 columns (24 to 35), with the later-added
            // values at 39 to 41.
            mSecond = new MapDataEntry(
                    cursor.getLong(24), // ID
                    cursor.getLong(25), // time
                    cursor.getDouble(26), // lat
                    cursor.getDouble(27), // lon
                    cursor.getDouble(28), // effi
                    cursor.getDouble(29), // rpm
                    cursor.getDouble(30), // consumption
                    cursor.getDouble(31), // g-front
                    cursor.getDouble(32), // speed
                    cursor.getInt(33) != 0, // stopped
                    cursor.getLong(34), // fk to ride entry
                    cursor.getInt(35) != 0, // refuel
                    cursor.getDouble(39), // output power
                    cursor.getDouble(40), // g-left
                    cursor.getDouble(41)); // g-right
        } else {
            // A null cursor leaves every part null, so callers must check before use.
            mRelation = null;
            mTile = null;
            mFirst = null;
            mSecond = null;
        }
    }
}
