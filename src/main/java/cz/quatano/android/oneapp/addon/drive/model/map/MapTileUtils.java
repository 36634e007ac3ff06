/*
 * Maps GPS track segments onto a square grid of map tiles and records which tiles each segment
 * passes through. toTileCoordinates and tileXYToLatLng convert between latitude/longitude and tile
 * indices with the Web Mercator tiling formula. getTilesBetween and containsSegment narrow a
 * segment's rectangle of candidate tiles to the tiles it crosses. saveMapDataTiles walks
 * consecutive cursor rows; for each pair, saveMapDataTile gets or creates tile rows through
 * getMapTileId and queues one relation insert per tile, and all inserts are applied as one batch.
 * getTilesInArea widens a map area to whole tiles for readers of the stored relations.
 */
package cz.quatano.android.oneapp.addon.drive.model.map;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;

import com.google.android.m4b.maps.model.LatLng;

import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.db.MapDataMapTileRelation;
import cz.quatano.android.oneapp.addon.drive.db.MapTile;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public final class MapTileUtils {

    /**
     * Zoom at which relations are stored; at 17 the grid has 2^17 = 131072 tiles per side.
     */
    public static final int ZOOM_LEVEL = 17;
    /**
     * Consecutive fixes farther apart than this many metres are not linked to any tile.
     */
    public static final float MAX_POINTS_DISTANCE_M = 1000;

    private MapTileUtils() {
    }

    public static Point toTileCoordinates(final LatLng posisition, final int zoomLevel) {
        // Example at zoom 17: longitude 0 gives floor(180/360 * 131072) = 65536. Latitude 0 gives
        // log(tan 0 + 1/cos 0) = 0, so y = floor(1/2 * 131072) = 65536. y grows toward the south.
        double xTile = Math.floor(((posisition.longitude + 180.0) / 360.0) * (1 << zoomLevel));
        double yTile = Math.floor((1 - (Math.log(Math.tan(Math.toRadians(posisition.latitude))
                + 1.0 / Math.cos(Math.toRadians(posisition.latitude))) / Math.PI)) / 2 * (1 << zoomLevel));

        // Clamps both indices to 0..2^zoom-1, because longitude 180 or a latitude beyond the
        // Mercator range would land outside the grid.
        if (xTile < 0) {
            xTile = 0;
        }
        if (xTile >= 1 << zoomLevel) {
            xTile = (1 << zoomLevel) - 1;
        }
        if (yTile < 0) {
            yTile = 0;
        }
        if (yTile >= (1 << zoomLevel)) {
            yTile = (1 << zoomLevel) - 1;
        }
        return new Point((int) xTile, (int) yTile);
    }

    /**
     * Candidates are every tile in the rectangle spanned by the two end tiles. Only tiles whose
     * bounds the segment crosses are kept, so a diagonal segment drops rectangle corners it never
     * touches.
     */
    public static List<Point> getAffectedTiles(final LatLng first, final LatLng second, final int zoomLevel) {
        final List<Point> between = getTilesBetween(toTileCoordinates(first, zoomLevel),
                toTileCoordinates(second, zoomLevel));
        final List<Point> result = new ArrayList<>();
        for (final Point p : between) {
            final LatLng tileSw = getTileSouthWestLatLng(p, zoomLevel);
            final LatLng tileNe = getTileNorthEastLatLng(p, zoomLevel);
            if (containsSegment(first, second, tileSw, tileNe)) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Returns the north-west corner of tile (x, y), the inverse of toTileCoordinates; x = 2^zoom
     * gives longitude 180.
     */
    public static LatLng tileXYToLatLng(final int x, final int y, final int zoom) {
        final double lon_deg = x / Math.pow(2.0, zoom) * 360.0 - 180.0;
        final double lat_rad = Math.atan(Math.sinh(Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, zoom)));
        final double lat_deg = Math.toDegrees(lat_rad);
        return new LatLng(lat_deg, lon_deg);
    }

    /**
     * Because y grows southward, the south-west corner is the north-west corner of the tile below.
     */
    public static LatLng getTileSouthWestLatLng(final Point gridPoint, final int zoom) {
        return tileXYToLatLng(gridPoint.x, gridPoint.y + 1, zoom);
    }

    /**
     * The north-east corner is the north-west corner of the tile to the east.
     */
    public static LatLng getTileNorthEastLatLng(final Point gridPoint, final int zoom) {
        return tileXYToLatLng(gridPoint.x + 1, gridPoint.y, zoom);
    }

    /**
     * Inclusive on both axes and independent of endpoint order; for (2,5) and (4,3) it yields x
     * 2..4 by y 3..5, nine points.
     */
    public static List<Point> getTilesBetween(final Point first, final Point second) {
        List<Point> result = new ArrayList<>();
        final Point min = new Point(Math.min(first.x, second.x), Math.min(first.y, second.y));
        final Point max = new Point(Math.max(first.x, second.x), Math.max(first.y, second.y));
        for (int i = min.x; i <= max.x; i++) {
            for (int j = min.y; j <= max.y; j++) {
                result.add(new Point(i, j));
            }
        }
        return result;
    }

    /**
     * Tests against the tile given by its south-west and north-east corners. A segment whose two
     * ends both lie on the far side of one edge is rejected first. Otherwise, for each edge, it
     * finds the point where the line through both ends meets that edge's latitude or longitude. It
     * counts only crossings strictly between the edge's ends.
     */
    public static boolean containsSegment(final LatLng start, final LatLng stop, final LatLng sw, final LatLng ne) {
        // easy check
        if (start.latitude <= sw.latitude && stop.latitude <= sw.latitude) {
            return false;
        }
        if (start.longitude <= sw.longitude && stop.longitude <= sw.longitude) {
            return false;
        }
        if (start.latitude >= ne.latitude && stop.latitude >= ne.latitude) {
            return false;
        }
        if (start.longitude >= ne.longitude && stop.longitude >= ne.longitude) {
            return false;
        }

        // coeficent
        double k = (stop.longitude - start.longitude) / (stop.latitude - start.latitude);
        // if the segment intersects the bottom edge
        double crossB = (sw.latitude - start.latitude) * k + start.longitude;
        // k is the longitude change per degree of latitude. Because the line is extended past its
        // ends, a segment lying wholly inside the tile still returns true through one of the
        // edges.
        if (crossB > sw.longitude && crossB < ne.longitude) {
            return true;
        }
        // if the segment intersects the upper edge
        double crossU = (ne.latitude - start.latitude) * k + start.longitude;
        // Same test at the tile's north latitude.
        if (crossU > sw.longitude && crossU < ne.longitude) {
            return true;
        }
        // if the segment intersects the left edge
        double crossR = (sw.longitude - start.longitude) / k + start.latitude;
        // Despite the name, this is the west edge at sw.longitude; dividing by k turns the
        // longitude offset into a latitude.
        if (crossR > sw.latitude && crossR < ne.latitude) {
            return true;
        }
        // if the segment intersects the right edge
        double crossL = (ne.longitude - start.longitude) / k + start.latitude;
        // And this is the east edge at ne.longitude.
        if (crossL > sw.latitude && crossL < ne.latitude) {
            return true;
        }

        return false;
    }

    @WorkerThread
    public static void saveMapDataTile(Context ctx, List<ContentProviderOperation> operations, MapDataEntry first,
                                       MapDataEntry second, final int zoom) {
        // safe check
        if (first == null || first.getLatLng() == null || first.getId() == null) {
            return;
        }
        if (second == null || second.getLatLng() == null || second.getId() == null) {
            return;
        }

        // distanceBetween writes the distance in metres into the first array element.
        float[] segLen = new float[1];
        Location.distanceBetween(first.mLatitude, first.mLongitude, second.mLatitude, second.mLongitude, segLen);
        // Longer gaps stay unlinked, while a gap of exactly 1000 m is still stored. Each tile is
        // looked up or inserted right away, so its id exists before the relation batch runs.
        if (segLen[0] <= MAX_POINTS_DISTANCE_M) {
            final List<Point> result = getAffectedTiles(first.getLatLng(), second.getLatLng(), zoom);
            for (Point p : result) {
                Long mapTile = getMapTileId(ctx, p, zoom);
                if (mapTile != null) {
                    operations.add(createRelation(first.getId(), second.getId(), mapTile, segLen[0]));
                }
            }
        }
    }

    /**
     * Returns true when there was nothing to store (null cursor, or no relation produced), false
     * if the batch throws, and otherwise whether the batch returned any results. The cursor is
     * left open.
     */
    @WorkerThread
    public static boolean saveMapDataTiles(Context mContext, Cursor mapCursor, final int zoom) {
        if (mapCursor != null) {
            List<ContentProviderOperation> operations = new ArrayList<>();

            final int count = mapCursor.getCount();
            // Pairs row i-1 with row i, so n rows give n-1 segments and fewer than two rows give
            // none.
            for (int i = 1; i < count; i++) {
                MapDataEntry first = null, second = null;
                if (mapCursor.moveToPosition(i - 1)) {
                    first = new MapDataEntry(mapCursor);
                }
                if (mapCursor.moveToPosition(i)) {
                    second = new MapDataEntry(mapCursor);
                }

                MapTileUtils.saveMapDataTile(mContext, operations, first, second, zoom);
            }

            if (!operations.isEmpty()) {
                try {
                    // Applies all relation inserts for the ride in one batch to this provider
                    // authority.
                    return mContext.getContentResolver().applyBatch("cz.quatano.addon.content.drive",
                            new ArrayList<>(operations)).length != 0;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the id of the tile row with these grid coordinates and zoom, inserting a row when
     * none exists. A new row's id is parsed from the URI that insert returns.
     */
    @WorkerThread
    @Nullable
    public static Long getMapTileId(final Context ctx, final Point gridPoint, final int zoom) {
        final Cursor cur = ctx.getContentResolver().query(MapTile.CONTENT_URI, new String[]{"_id"},
                "x = ? AND y = ? AND zoomLevel = ?",
                new String[]{Integer.toString(gridPoint.x), Integer.toString(gridPoint.y), Integer.toString(zoom)},
                null);
        try {
            if (cur != null && cur.moveToFirst()) {
                // we have record in database
                return CursorUtils.getLong(cur, "_id", null);
            }
        } finally {
            CursorUtils.closeCursor(cur);
        }

        // create record
        MapTile mapTile = new MapTile(zoom, gridPoint.x, gridPoint.y);
        final Uri uri = ctx.getContentResolver().insert(MapTile.CONTENT_URI, mapTile.getContentValues());
        return CursorUtils.parseId(uri);
    }

    @WorkerThread
    public static ContentProviderOperation createRelation(long firstId, long secondId, long mapTileId,
            double distance) {
        MapDataMapTileRelation rel = new MapDataMapTileRelation(mapTileId, firstId, secondId, distance);
        return ContentProviderOperation.newInsert(MapDataMapTileRelation.CONTENT_URI)
                .withValues(rel.getContentValues()).build();
    }

    /**
     * Widens the area to whole tiles: the south-west corner of the tile holding southwest and the
     * north-east corner of the tile holding northeast. Any tile the area touches then lies inside
     * the returned bounds.
     */
    public static Pair<LatLng, LatLng> getTilesInArea(LatLng southwest, LatLng northeast, int zoom) {
        final Point mapTileSouthwest = MapTileUtils.toTileCoordinates(southwest, zoom);
        final Point mapTileNortheast = MapTileUtils.toTileCoordinates(northeast, zoom);
        final LatLng swTileSouthwest = MapTileUtils.getTileSouthWestLatLng(mapTileSouthwest, zoom);
        final LatLng swTileNortheast = MapTileUtils.getTileNorthEastLatLng(mapTileNortheast, zoom);
        return new Pair<>(swTileSouthwest, swTileNortheast);
    }
}
