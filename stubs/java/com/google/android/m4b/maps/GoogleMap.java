/*
 * Stand-in for com.google.android.m4b.maps.GoogleMap of Google Maps for automotive (m4b), which
 * no registry serves. Only what this project calls. The map keeps its markers, polylines, tile
 * overlays and camera; its MapView draws them plainly (no base map). Camera moves and animations
 * end on the next turn of the main looper (an animation jumps to its end), and the camera
 * listeners are told then, as they would be after the real map's frames. With my-location on, the
 * fixes of the platform LocationManager go to the my-location listener.
 */
package com.google.android.m4b.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MapItemHost;
import com.google.android.m4b.maps.model.MapStyleOptions;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.Polyline;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.android.m4b.maps.model.TileOverlay;
import com.google.android.m4b.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the map's state for its MapView: the camera, the padding, the added markers, polylines and
 * tile overlays, the listeners and the my-location fix, and each change invalidates the view.
 * moveCamera sets the camera at once and posts one started/move/idle round. animateCamera computes
 * the target at once but sets it only in the posted runnable. A later move, animation, stop or
 * drag cancels a pending animation, calling onCancel and the canceled listener. Items report
 * changes and removals through one shared host, which drops them from all three lists.
 */
public final class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private final MapItemHost mItemHost = new MapItemHost() {
        @Override
        public void onItemChanged() {
            mView.invalidate();
        }

        @Override
        public void onItemRemoved(Object item) {
            mMarkers.remove(item);
            mPolylines.remove(item);
            mTileOverlays.remove(item);
            mView.invalidate();
        }
    };

    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;

    @Nullable
    private Runnable mPendingAnimation;
    @Nullable
    private CancelableCallback mPendingCallback;
    @Nullable
    private Runnable mPendingMove;

    @Nullable
    private OnMarkerClickListener mOnMarkerClickListener;
    @Nullable
    private OnMapClickListener mOnMapClickListener;
    @Nullable
    private OnCameraMoveStartedListener mOnCameraMoveStartedListener;
    @Nullable
    private OnCameraMoveListener mOnCameraMoveListener;
    @Nullable
    private OnCameraMoveCanceledListener mOnCameraMoveCanceledListener;
    @Nullable
    private OnCameraIdleListener mOnCameraIdleListener;
    @Nullable
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    @Nullable
    private InfoWindowAdapter mInfoWindowAdapter;
    @Nullable
    private MapStyleOptions mMapStyle;

    private boolean mMyLocationEnabled;
    @Nullable
    private Location mMyLocation;
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(MapView view) {
        mView = view;
        mUiSettings = new UiSettings(view::invalidate);
    }

    //
    // Camera
    //

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /**
     * Always 21 here, while the Maps SDK's maximum depends on the camera's location and the map
     * type.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        mCamera = update.apply(this);
        mView.invalidate();
        if (mPendingMove == null) {
            mPendingMove = () -> {
                mPendingMove = null;
                notifyMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                notifyMove();
                notifyIdle();
            };
            mHandler.post(mPendingMove);
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, @Nullable CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition target = update.apply(this);
        mPendingCallback = callback;
        mPendingAnimation = () -> {
            mPendingAnimation = null;
            mPendingCallback = null;
            notifyMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            mCamera = target;
            mView.invalidate();
            notifyMove();
            if (callback != null) {
                callback.onFinish();
            }
            notifyIdle();
        };
        mHandler.post(mPendingAnimation);
    }

    public void stopAnimation() {
        cancelAnimation();
    }

    private void cancelAnimation() {
        if (mPendingAnimation != null) {
            mHandler.removeCallbacks(mPendingAnimation);
            CancelableCallback callback = mPendingCallback;
            mPendingAnimation = null;
            mPendingCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
            if (mOnCameraMoveCanceledListener != null) {
                mOnCameraMoveCanceledListener.onCameraMoveCanceled();
            }
        }
    }

    public Projection getProjection() {
        return new Projection(mCamera, getDensity(), mView.getWidth(), mView.getHeight(),
                mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
        mView.invalidate();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The style is only stored and never parsed or drawn, so this always returns true; the Maps
     * SDK returns false when it cannot parse the style.
     */
    public boolean setMapStyle(@Nullable MapStyleOptions style) {
        mMapStyle = style;
        return true;
    }

    //
    // Items
    //

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mItemHost, options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(mItemHost, options);
        mPolylines.add(polyline);
        mView.invalidate();
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(mItemHost, options);
        mTileOverlays.add(overlay);
        mView.invalidate();
        return overlay;
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mTileOverlays.clear();
        mView.invalidate();
    }

    //
    // Listeners
    //

    public void setOnMarkerClickListener(@Nullable OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(@Nullable OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(@Nullable OnCameraMoveStartedListener listener) {
        mOnCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(@Nullable OnCameraMoveListener listener) {
        mOnCameraMoveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(@Nullable OnCameraMoveCanceledListener listener) {
        mOnCameraMoveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(@Nullable OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnMyLocationChangeListener(@Nullable OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    /**
     * The adapter is only stored and no info window is built, while the Maps SDK asks it for the
     * window or its contents when a marker's info window opens.
     */
    public void setInfoWindowAdapter(@Nullable InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    //
    // My location
    //

    /**
     * Like the real map, this needs a location permission and throws SecurityException without
     * one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        Context context = mView.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
            mMyLocationEnabled = true;
            if (manager != null) {
                Location last = null;
                for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (manager.getProvider(provider) == null) {
                        continue;
                    }
                    manager.requestLocationUpdates(provider, 1000L, 0f, mLocationListener, Looper.getMainLooper());
                    Location known = manager.getLastKnownLocation(provider);
                    if (known != null && (last == null || known.getTime() > last.getTime())) {
                        last = known;
                    }
                }
                if (last != null) {
                    final Location first = last;
                    mHandler.post(() -> {
                        if (mMyLocationEnabled && mMyLocation == null) {
                            onMyLocation(first);
                        }
                    });
                }
            }
        } else {
            stopMyLocation();
        }
        mView.invalidate();
    }

    void stopMyLocation() {
        if (mMyLocationEnabled) {
            mMyLocationEnabled = false;
            LocationManager manager = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(mLocationListener);
            }
        }
    }

    private void onMyLocation(Location location) {
        mMyLocation = location;
        mView.invalidate();
        if (mOnMyLocationChangeListener != null) {
            mOnMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    //
    // Stand-in internals for MapView and CameraUpdateFactory
    //

    float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    float getDensity() {
        return mView.getResources().getDisplayMetrics().density;
    }

    int getFreeWidth() {
        return mView.getWidth() - mPaddingLeft - mPaddingRight;
    }

    int getFreeHeight() {
        return mView.getHeight() - mPaddingTop - mPaddingBottom;
    }

    int getPaddingRight() {
        return mPaddingRight;
    }

    int getPaddingBottom() {
        return mPaddingBottom;
    }

    List<Marker> getMarkers() {
        return mMarkers;
    }

    List<Polyline> getPolylines() {
        return mPolylines;
    }

    List<TileOverlay> getTileOverlays() {
        return mTileOverlays;
    }

    @Nullable
    Location getMyLocation() {
        return mMyLocationEnabled ? mMyLocation : null;
    }

    void restoreCamera(CameraPosition camera) {
        mCamera = camera;
    }

    /** A drag by the user: the camera follows at once. */
    void dragBy(float dx, float dy, boolean first) {
        cancelAnimation();
        Projection projection = getProjection();
        android.graphics.Point center = projection.toScreenLocation(mCamera.target);
        LatLng target = projection.fromScreenLocation(
                new android.graphics.Point(Math.round(center.x - dx), Math.round(center.y - dy)));
        if (first) {
            notifyMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
        mCamera = new CameraPosition(target, mCamera.zoom, mCamera.tilt, mCamera.bearing);
        mView.invalidate();
        notifyMove();
    }

    void dragEnded() {
        notifyIdle();
    }

    /**
     * A tap that hit this marker: the listener first, else the default, which centres the camera
     * on it (the stand-in shows no info window).
     */
    void clickMarker(Marker marker) {
        if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCamera.zoom));
        }
    }

    void clickMap(LatLng latLng) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(latLng);
        }
    }

    private void notifyMoveStarted(int reason) {
        if (mOnCameraMoveStartedListener != null) {
            mOnCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void notifyMove() {
        if (mOnCameraMoveListener != null) {
            mOnCameraMoveListener.onCameraMove();
        }
    }

    private void notifyIdle() {
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }
}
