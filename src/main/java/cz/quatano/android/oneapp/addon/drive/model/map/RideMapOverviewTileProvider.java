/*
 * Renders a ride's recorded path as transparent-background map tiles on demand. For each requested
 * tile, getTile converts the tile's pixel corners to latitude/longitude through a spherical
 * Mercator projection, queries the content provider for the path segments of the current ride
 * whose stored tile bounds lie inside that area, draws each segment as a line on a bitmap and
 * returns it PNG-encoded. swapData replaces the ride id, map data and telemetry that later tile
 * requests read, and clears the overlay's cached tiles when data or telemetry change. Segment
 * color comes from the telemetry helper when one is available, otherwise from a fixed green
 * resource.
 */
package cz.quatano.android.oneapp.addon.drive.model.map;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Tile;
import com.google.android.m4b.maps.model.TileOverlay;
import com.google.android.m4b.maps.model.TileProvider;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

import cz.quatano.android.oneapp.addon.drive.db.JoinedMapDataMapTile;
import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.R;

import java.io.ByteArrayOutputStream;

import timber.log.Timber;

public class RideMapOverviewTileProvider implements TileProvider {

    private static final int BASE_TILE_SIZE = 256;               // base dimension of map tiles
    protected final SphericalMercatorProjection mProjection;        // projection used to convert world coordinates <-> lat/lng
    protected final int mTileDimension;                       // dimension of a single tile in pixels
    protected final float mDensity;                           // pixel density
    protected long mRideId;
    protected final Paint mPaint;
    protected final Context mContext;
    @Nullable
    protected RideMapData mData;
    protected TelemetryHelper.Telemetry mTelemetry;

    public RideMapOverviewTileProvider(Context context, long rideId, RideMapData data, @Nullable TelemetryHelper.Telemetry telemetry) {
        mContext = context.getApplicationContext();
        mDensity = context.getResources().getDisplayMetrics().density;
        // The cast truncates: density 2.0 gives 512 px, and density 1.5 gives 384 px.
        mTileDimension = (int)(BASE_TILE_SIZE * mDensity);
        // The projection's world width equals one tile, so at zoom 0 world coordinates run from 0
        // to mTileDimension and a single tile covers the whole world.
        mProjection= new SphericalMercatorProjection(mTileDimension);
        mPaint = getPaint();
        // A null overlay is passed here, so construction only stores the values and never clears a
        // cache.
        swapData(rideId, data, telemetry, null);
    }

    public void swapData(long rideId, RideMapData data, @Nullable TelemetryHelper.Telemetry telemetry, TileOverlay tileOverlay) {
        mRideId = rideId;
        // The cache is cleared only when an overlay is given and the new data is null, not equal
        // to the current data, or telemetry is a different instance (a reference comparison). A
        // change of ride id alone does not clear it. The fields are assigned after this check so
        // that the comparison uses the old values.
        if ((data == null || !data.equals(mData) || telemetry != mTelemetry) && tileOverlay != null) {
            tileOverlay.clearTileCache();
        }
        mData = data;
        mTelemetry = telemetry;
    }
    @Override
    public Tile getTile(int x, int y, int zoom) {
        try {
            final Bitmap bitmap = Bitmap.createBitmap(mTileDimension, mTileDimension, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            
            // draw ride
            Cursor tileData;
            // The cursor is captured inline so that it can be closed right after drawing;
            // closeCursor also receives it when the query returned null.
            drawRide(canvas, x, y, zoom, (tileData = getTileData(x, y, zoom)));
            CursorUtils.closeCursor(tileData);

            final ByteArrayOutputStream stream =  new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            return new Tile(mTileDimension, mTileDimension, stream.toByteArray());
        } catch (Throwable e) {
            Timber.e(e, "Could not create tile");
            return null;
        }
    }

    /**
     * Draws ride path on map tile image
     */
    protected void drawRide(Canvas canvas, int x, int y, int zoom, Cursor cursor) {
        // A null or empty cursor draws nothing, and the tile stays blank. Each row joins two
        // entries that form one segment.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                JoinedMapDataMapTile joinedDataTile = new JoinedMapDataMapTile(cursor);
                drawLine(canvas, joinedDataTile.mFirst, joinedDataTile.mSecond, x, y, zoom);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Converts LatLng to position in pixels on a given tile
     */
    protected PointF toPixels(LatLng latLng, int tileX, int tileY, int zoom) {
        // The projection library works with the gms LatLng type, so the coordinate is converted
        // before projecting.
        final Point world = mProjection.toPoint(new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude));
        final PointF pixels = new PointF();
        // The world point is scaled by 2^zoom and the tile's offset is subtracted. For a 256 px
        // tile at zoom 1, world x 200 becomes 400, and in tile x 1 that is 400 - 256 = 144. Points
        // outside this tile give negative or oversized values, which the canvas clips.
        pixels.x = (float) (world.x * getScale(zoom) - tileX * mTileDimension);
        pixels.y = (float) (world.y * getScale(zoom) - tileY * mTileDimension);
        return pixels;
    }

    /**
     * Converts position in pixels on a given tile to a LatLng
     */
    protected LatLng toLatLng(PointF pixels, int tileX, int tileY, int zoom) {
        // This is the inverse of toPixels: it adds the tile offset and then divides by the zoom
        // scale.
        final Point world = new Point((pixels.x + tileX * mTileDimension) / getScale(zoom),
                (pixels.y + tileY * mTileDimension) / getScale(zoom));
        final com.google.android.gms.maps.model.LatLng latLng = mProjection.toLatLng(world);
        return new LatLng(latLng.latitude, latLng.longitude);
    }

    protected double getScale(int zoom) {
        // Each zoom level doubles the scale, so zoom 3 gives 8.
        return Math.pow(2.0, zoom);
    }

    /**
     * Gets the inflection data of the ride that is in the bounds of the requested tile.
     * @param x The x coordinate of the tile.
     * @param y The y coordinate of the tile.
     * @param zoom The zoom level of the tile.
     * @return All inflection data of the selected ride that map to within requested tile.
     */
    protected Cursor getTileData(int x, int y, int zoom) {

        LatLng topLeft = toLatLng(new PointF(0, 0), x, y, zoom);
        LatLng bottomRight = toLatLng(new PointF(mTileDimension, mTileDimension), x, y, zoom);

        // Mercator y grows southward, so the top-left corner has the larger latitude. Taking min
        // and max orders the corners into lower and upper bounds.
        LatLng min = new LatLng(Math.min(topLeft.latitude, bottomRight.latitude),
                Math.min(topLeft.longitude, bottomRight.longitude));
        LatLng max = new LatLng(Math.max(topLeft.latitude, bottomRight.latitude),
                Math.max(topLeft.longitude, bottomRight.longitude));
        // The area is mapped to tile bounds at MapTileUtils' fixed zoom level. The first element
        // of the pair supplies the lower bounds and the second the upper bounds in the query
        // below.
        Pair<LatLng, LatLng> boundsLatLng = MapTileUtils.getTilesInArea(min, max, MapTileUtils.ZOOM_LEVEL);

        ContentResolver resolver = mContext.getContentResolver();
        // This selects only rows of mRideId whose stored tile lies entirely within the returned
        // bounds. The arguments are bound as strings in the same order as the placeholders.
        return resolver.query(JoinedMapDataMapTile.CONTENT_URI, null,
                "first.ride_entry_key = ? AND " +
                        "tile.swLatitude >= ? AND " +
                        "tile.neLatitude <= ? AND " +
                        "tile.swLongitude >= ? AND " +
                        "tile.neLongitude <= ?",
                new String[] {Long.toString(mRideId),
                        Double.toString(boundsLatLng.first.latitude),
                        Double.toString(boundsLatLng.second.latitude),
                        Double.toString(boundsLatLng.first.longitude),
                        Double.toString(boundsLatLng.second.longitude)},
                null);
    }

    protected void drawLine(Canvas canvas, MapDataEntry start, MapDataEntry end, int tileX, int tileY, int zoom) {
        final PointF startPixels = toPixels(start.getLatLng(), tileX, tileY, zoom);
        final PointF endPixels = toPixels(end.getLatLng(), tileX, tileY, zoom);

        // Copying the paint keeps per-segment colors from altering the shared base paint.
        final Paint paint = new Paint(mPaint);
        // find the color that we assign to this point between start/end; default is the green line color
        if (mTelemetry != null && mData != null && mData.mHelper != null) {
            // The color is chosen from the segment's start entry only.
            int color = mData.mHelper.getValueColor(mTelemetry, start);
            paint.setColor(color);
        } else {
            paint.setColor(ContextCompat.getColor(mContext, R.color.skoda_green));
        }

        canvas.drawLine(startPixels.x, startPixels.y, endPixels.x, endPixels.y, paint);
    }

    private Paint getPaint() {
        // Round caps and joins let consecutive segments meet without visible gaps or corners.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mContext.getResources().getDimension(R.dimen.drive_map_path_size));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }
}
