/*
 * Stand-in for com.google.android.m4b.maps.MapView of Google Maps for automotive (m4b), which no
 * registry serves. A plain renderer: on a flat background it paints the tile overlays (tiles asked
 * from their providers on a worker thread), polylines, markers (their icons, or a red dot), the
 * my-location dot and, when enabled, +/- zoom buttons. A tap hits a marker or the map; a drag
 * pans the camera when scroll gestures are on. getMapAsync answers on the main looper.
 */
package com.google.android.m4b.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.Polyline;
import com.google.android.m4b.maps.model.Tile;
import com.google.android.m4b.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Paints the whole map on a Canvas in onDraw, taking a fresh Projection from the GoogleMap state
 * object each frame and drawing tiles, polylines, markers, the location dot and zoom buttons in
 * that order, so later items cover earlier ones. Missing tiles are asked for once per overlay
 * identity, generation and tile key on one daemon worker, and land in the overlay's cache, which
 * then triggers a redraw. Touches run a small state machine: a move past the touch slop pans the
 * camera through dragBy until dragEnded, and a release without a drag counts as a tap on a zoom
 * button, then a marker, then the map.
 */
public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "m4b_stand_in_camera";
    private static final int BACKGROUND = 0xffe8e6df;

    private final GoogleMap mMap;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<String> mTilesAsked = Collections.synchronizedSet(new HashSet<>());
    private ExecutorService mTileWorker;
    private final float mDensity;
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
        mDensity = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMap = new GoogleMap(this);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(24 * mDensity);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        mHandler.post(() -> callback.onMapReady(mMap));
    }

    //
    // Lifecycle, forwarded by the owner
    //

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Only target and zoom are kept, and tilt and bearing come back as 0, whereas the
            // library's MapView keeps its whole camera, tilt and bearing included.
            double[] camera = savedInstanceState.getDoubleArray(STATE_CAMERA);
            if (camera != null && camera.length == 3) {
                mMap.restoreCamera(new CameraPosition(new LatLng(camera[0], camera[1]),
                        (float) camera[2], 0, 0));
            }
        }
    }

    public void onResume() {
        invalidate();
    }

    /**
     * Does nothing in this stub, whereas the library's MapView uses this call to pause the map.
     */
    public void onPause() {
    }

    public void onDestroy() {
        mMap.stopMyLocation();
        if (mTileWorker != null) {
            mTileWorker.shutdownNow();
            mTileWorker = null;
        }
    }

    public void onLowMemory() {
        for (TileOverlay overlay : mMap.getTileOverlays()) {
            overlay.getTileCache().clear();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mMap.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA,
                new double[] {camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    //
    // Drawing
    //

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        Projection projection = mMap.getProjection();

        for (TileOverlay overlay : new ArrayList<>(mMap.getTileOverlays())) {
            drawTiles(canvas, overlay);
        }

        for (Polyline polyline : new ArrayList<>(mMap.getPolylines())) {
            List<LatLng> points = polyline.getPoints();
            if (points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                Point p = projection.toScreenLocation(points.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            mLinePaint.setColor(polyline.getColor());
            mLinePaint.setStrokeWidth(10);
            canvas.drawPath(path, mLinePaint);
        }

        for (Marker marker : new ArrayList<>(mMap.getMarkers())) {
            RectF box = markerBox(projection, marker);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
            if (icon != null) {
                canvas.drawBitmap(icon, null, box, null);
            } else {
                mFillPaint.setColor(Color.RED);
                canvas.drawCircle(box.centerX(), box.centerY(), box.width() / 2, mFillPaint);
            }
        }

        Location myLocation = mMap.getMyLocation();
        if (myLocation != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            mFillPaint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 9 * mDensity, mFillPaint);
            mFillPaint.setColor(0xff4285f4);
            canvas.drawCircle(p.x, p.y, 7 * mDensity, mFillPaint);
        }

        if (mMap.getUiSettings().isZoomControlsEnabled()) {
            drawZoomButton(canvas, zoomButton(true), "+");
            drawZoomButton(canvas, zoomButton(false), "-");
        }
    }

    private void drawZoomButton(Canvas canvas, RectF box, String label) {
        mFillPaint.setColor(0xeeffffff);
        canvas.drawRect(box, mFillPaint);
        canvas.drawText(label, box.centerX(), box.centerY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }

    private RectF zoomButton(boolean zoomIn) {
        float size = 40 * mDensity;
        float margin = 12 * mDensity;
        float right = getWidth() - mMap.getPaddingRight() - margin;
        float bottom = getHeight() - mMap.getPaddingBottom() - margin - (zoomIn ? size : 0);
        return new RectF(right - size, bottom - size, right, bottom);
    }

    /** Where the marker's icon lies on the screen, placed by its anchor. */
    private RectF markerBox(Projection projection, Marker marker) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
        float width = icon != null ? icon.getWidth() : 20 * mDensity;
        float height = icon != null ? icon.getHeight() : 20 * mDensity;
        float left = p.x - marker.getAnchorU() * width;
        float top = p.y - marker.getAnchorV() * height;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Draws the cached tiles of the zoom level nearest the camera's, scaled to it, and asks the
     * provider for the missing ones off the main thread.
     */
    private void drawTiles(Canvas canvas, TileOverlay overlay) {
        CameraPosition camera = mMap.getCameraPosition();
        int zoom = Math.round(camera.zoom);
        int count = 1 << zoom;
        double tileSize = Projection.worldSize(mDensity, camera.zoom) / count;
        Projection projection = mMap.getProjection();
        // screen position of the world's top-left corner
        Point origin = projection.toScreenLocation(new LatLng(0, 0));
        double worldSize = Projection.worldSize(mDensity, camera.zoom);
        double left = origin.x - worldSize / 2;
        double top = origin.y - worldSize / 2;
        int firstX = (int) Math.floor(-left / tileSize);
        int lastX = (int) Math.floor((getWidth() - left) / tileSize);
        int firstY = Math.max(0, (int) Math.floor(-top / tileSize));
        int lastY = Math.min(count - 1, (int) Math.floor((getHeight() - top) / tileSize));
        for (int x = firstX; x <= lastX; x++) {
            int tileX = ((x % count) + count) % count;
            for (int y = firstY; y <= lastY; y++) {
                String key = zoom + "/" + tileX + "/" + y;
                Bitmap bitmap = overlay.getTileCache().get(key);
                if (bitmap != null) {
                    RectF box = new RectF((float) (left + x * tileSize), (float) (top + y * tileSize),
                            (float) (left + (x + 1) * tileSize), (float) (top + (y + 1) * tileSize));
                    canvas.drawBitmap(bitmap, null, box, null);
                } else {
                    askTile(overlay, tileX, y, zoom, key);
                }
            }
        }
    }

    private void askTile(final TileOverlay overlay, final int x, final int y, final int zoom, final String key) {
        final String asked = System.identityHashCode(overlay) + ":" + overlay.getGeneration() + ":" + key;
        if (overlay.getTileProvider() == null || !mTilesAsked.add(asked)) {
            return;
        }
        if (mTileWorker == null) {
            mTileWorker = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "MapStandInTiles");
                thread.setDaemon(true);
                return thread;
            });
        }
        final int generation = overlay.getGeneration();
        mTileWorker.execute(() -> {
            Tile tile = overlay.getTileProvider().getTile(x, y, zoom);
            if (tile != null && tile.data != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                if (bitmap != null && generation == overlay.getGeneration()) {
                    overlay.getTileCache().put(key, bitmap);
                    postInvalidate();
                }
            }
        });
    }

    //
    // Touch
    //

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMap.getUiSettings().isScrollGesturesEnabled()) {
                    boolean first = !mDragging;
                    if (mDragging || Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                        mDragging = true;
                        mMap.dragBy(event.getX() - mLastX, event.getY() - mLastY, first);
                        mLastX = event.getX();
                        mLastY = event.getY();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    mMap.dragEnded();
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mMap.dragEnded();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void tap(float x, float y) {
        if (mMap.getUiSettings().isZoomControlsEnabled()) {
            if (zoomButton(true).contains(x, y)) {
                mMap.animateCamera(CameraUpdateFactory.zoomBy(1f));
                return;
            }
            if (zoomButton(false).contains(x, y)) {
                mMap.animateCamera(CameraUpdateFactory.zoomBy(-1f));
                return;
            }
        }
        Projection projection = mMap.getProjection();
        List<Marker> markers = new ArrayList<>(mMap.getMarkers());
        // the topmost (last drawn) marker wins
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markerBox(projection, markers.get(i)).contains(x, y)) {
                mMap.clickMarker(markers.get(i));
                return;
            }
        }
        mMap.clickMap(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
    }
}
