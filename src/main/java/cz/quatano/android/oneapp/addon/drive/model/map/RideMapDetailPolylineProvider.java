/*
 * Draws a ride's track on a GoogleMap as coloured segments, only for the visible area and only at
 * close zoom. Every camera move or swapCursor call goes to scheduleUpdate, which cancels pending
 * work and posts a job to a worker thread shared by all instances. The job reads the ride's stored
 * segment-to-tile relations for tiles covering the view and builds one PolylineOptions per segment
 * through resolvePolyline. It then posts back to the main thread, which diffs the result against
 * the lines already drawn. destroy stops further work and removes everything drawn.
 */
package cz.quatano.android.oneapp.addon.drive.model.map;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Polyline;
import com.google.android.m4b.maps.model.PolylineOptions;

import cz.quatano.android.oneapp.addon.drive.db.JoinedMapDataMapTile;
import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.util.RideTelemetryHelper;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Help class for drawing colored polylines for map
 *
 */
public class RideMapDetailPolylineProvider
        implements GoogleMap.OnCameraMoveListener {
    private static final String WORKER_THREAD_NAME = "MapWorkerThread";

    protected final Context mContext;
    protected final GoogleMap mGoogleMap;
    /**
     * Runs on the shared worker looper; removeCallbacksAndMessages(null) clears only jobs posted
     * through this instance's Handler.
     */
    protected final Handler mWorkerHandler;
    /**
     * Lines this instance has put on the map; they are changed only on the main thread.
     */
    protected final List<Polyline> mAddedPolylines;
    @ColorInt
    protected final int mGreen;

    protected TelemetryHelper.Telemetry mTelemetry;
    protected RideTelemetryHelper mHelper;

    protected long mRideId;

    /**
     * Volatile because both the worker thread and the main thread read it to drop work after
     * destroy.
     */
    private volatile boolean mDestroyed;

    private static HandlerThread sWorkerHandlerThread;
    /**
     * Created and started on first use, then shared by every provider.
     */
    private static HandlerThread getWorkerHandlerThread() {
        if (sWorkerHandlerThread == null) {
            sWorkerHandlerThread = new HandlerThread(WORKER_THREAD_NAME);
            sWorkerHandlerThread.start();
        }
        return sWorkerHandlerThread;
    }

    /**
     * @param c The context
     * @param googleMap The GoogleMap
     */
    public RideMapDetailPolylineProvider(final Context c, final GoogleMap googleMap,
            final long rideId, final RideTelemetryHelper helper, final @Nullable TelemetryHelper.Telemetry telemetry) {
        mContext = c.getApplicationContext();
        mGoogleMap = googleMap;
        mWorkerHandler = new Handler(getWorkerHandlerThread().getLooper());
        mAddedPolylines = new ArrayList<>();
        mGreen = ContextCompat.getColor(mContext, R.color.skoda_green);
        mDestroyed = false;

        swapCursor(rideId, helper, telemetry);

        googleMap.setOnCameraMoveListener(this);
    }

    /**
     * A change of telemetry removes every drawn line at once, since each segment's colour depends
     * on it. With the same telemetry, the next diff keeps lines that have not changed.
     */
    public void swapCursor(final long rideId, final RideTelemetryHelper helper,
            TelemetryHelper.Telemetry telemetry) {
        mRideId = rideId;
        if (mTelemetry != telemetry) {
            for (Polyline polyline : mAddedPolylines) {
                polyline.remove();
            }
            mAddedPolylines.clear();
        }
        mHelper = helper;
        mTelemetry = telemetry;

        scheduleUpdate();
    }

    public void destroy() {
        mDestroyed = true;
        mGoogleMap.setOnCameraMoveListener(null);
        // Drops any queued job; a job already running still checks canWork before it touches the
        // map.
        mWorkerHandler.removeCallbacksAndMessages(null);

        for (Polyline polyline : mAddedPolylines) {
            polyline.remove();
        }

        mAddedPolylines.clear();
    }

    /**
     * Call only from the worker thread, after #canWork() was checked.
     */
    protected PolylineOptions resolvePolyline(MapDataEntry first, MapDataEntry second) {
        // With no telemetry or no helper, every segment is green; otherwise the colour comes from
        // the segment's first point.
        @ColorInt final int color;
        if (mTelemetry != null && mHelper != null) {
            color = mHelper.getValueColor(mTelemetry, first);
        }
        else {
            color = mGreen;
        }

        return new PolylineOptions().color(color).add(first.getLatLng(), second.getLatLng());
    }

    //
    // Camera
    //

    @Override
    public void onCameraMove() {
        scheduleUpdate();
    }

    /**
     * Lines show from zoom 17, or from the map's maximum zoom when that is lower.
     */
    public float getPolylineVisibilityMapZoom() {
        return Math.min(mGoogleMap.getMaxZoomLevel(), 17f);
    }

    //
    // Work (drawing)
    //

    private boolean canWork() {
        // The camera is read only on the main thread; on the worker only destruction is checked.
        // Zoom is therefore judged when scheduling and again before drawing.
        return ThreadUtils.isMainThread() ? !mDestroyed && mGoogleMap.getCameraPosition().zoom >= getPolylineVisibilityMapZoom()
                : !mDestroyed;
    }

    private void scheduleUpdate() {
        mWorkerHandler.removeCallbacksAndMessages(null);
        if (canWork()) {
            // The visible bounds are read here on the calling thread and handed to the worker as a
            // final value.
            final LatLngBounds latLngBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

            mWorkerHandler.post(() -> {
                if (canWork()) {
                    final List<PolylineOptions> stat_add = new ArrayList<>();

                    // Bounds are widened to whole tiles at the stored zoom, so tiles that are only
                    // partly visible still pass the tile filter below.
                    Pair<LatLng, LatLng> swAndNe = MapTileUtils.getTilesInArea(latLngBounds.southwest, latLngBounds.northeast, MapTileUtils.ZOOM_LEVEL);

                    // Selects relations of this ride whose tile lies entirely inside the widened
                    // bounds; each row joins the two points of one segment.
                    final Cursor polylinePoints = mContext.getContentResolver().query(JoinedMapDataMapTile.CONTENT_URI, null,
                            "first.ride_entry_key = ? AND tile.swLatitude >= ? AND tile.neLatitude <= ? AND tile.swLongitude >= ? AND tile.neLongitude <= ?",
                            new String[] { Long.toString(mRideId),
                                    Double.toString(swAndNe.first.latitude),
                                    Double.toString(swAndNe.second.latitude),
                                    Double.toString(swAndNe.first.longitude),
                                    Double.toString(swAndNe.second.longitude),
                                    },
                            null);

                    if (polylinePoints != null && polylinePoints.moveToFirst()) {
                        // has some points in this area to show

                        // let's connect them
                        do {
                            JoinedMapDataMapTile pair = new JoinedMapDataMapTile(polylinePoints);
                            stat_add.add(resolvePolyline(pair.mFirst, pair.mSecond));
                        } while (polylinePoints.moveToNext());
                    }

                    CursorUtils.closeCursor(polylinePoints);

                    // Drawing happens on the main thread, and canWork is checked again there,
                    // because the map may have zoomed out or the provider may have been destroyed
                    // meanwhile.
                    ThreadUtils.runOnMainThread(() -> {
                        if (canWork()) {
                            // UI thread
                            List<Polyline> stat_remove = new ArrayList<>(mAddedPolylines);

                            // stat_remove starts as a copy of every drawn line. A new segment that
                            // matches one (same points in either order, same colour) takes it off
                            // the list and is not drawn again. Example: drawn A red and B green,
                            // new A red and C green, gives A kept, C added and B removed.
                            for (PolylineOptions a : stat_add) {
                                boolean append = true;
                                for (Polyline r : stat_remove) {
                                    if (r.getPoints().containsAll(a.getPoints())
                                            && a.getPoints().containsAll(r.getPoints())
                                            && a.getColor() == r.getColor()) {
                                        stat_remove.remove(r);
                                        append = false;
                                        break;
                                    }
                                }

                                if (append) {
                                    Polyline line = mGoogleMap.addPolyline(a);
                                    mAddedPolylines.add(line);
                                }
                            }

                            // Lines that no new segment matched come off the map and out of the
                            // tracked list.
                            mAddedPolylines.removeAll(stat_remove);
                            for (Polyline r : stat_remove) {
                                r.remove();
                            }
                        }
                    }, null);
                }
            });
        }
    }
}
