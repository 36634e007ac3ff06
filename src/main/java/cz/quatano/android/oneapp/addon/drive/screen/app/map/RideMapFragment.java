/*
 * Shows one ride on a map, either as an overview or as a detail view. The overview draws a tile
 * overlay of the whole ride, a target marker and a finish marker, and fits the camera to the ride
 * bounds. The detail view draws polylines, zooms onto the target and rotates an arrow. The ride
 * id, mode, target and telemetry are all kept in the arguments Bundle, and each setter calls
 * checkUpdate. checkUpdate either redraws from the cached RideMapData for the same ride or
 * restarts the loader, and onLoadFinished then redraws. Nothing is drawn until the map is ready
 * and the view has a non-zero size.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.map;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.SupportMapFragment;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MapStyleOptions;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.TileOverlay;
import com.google.android.m4b.maps.model.TileOverlayOptions;

import cz.quatano.android.oneapp.addon.drive.loader.RideMapLoader;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapData;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapDetailPolylineProvider;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapOverviewTileProvider;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper.Telemetry;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the loader callback for ride data and as the map's only marker click listener, which
 * passes each click on to the listeners registered here.
 */
public class RideMapFragment extends SupportMapFragment
	implements OnMapReadyCallback, LoaderManager.LoaderCallbacks<RideMapData>, GoogleMap.OnMarkerClickListener {

    private static final String ARG_RIDE_ID = "rideId";
    private static final String ARG_MAP_OVERVIEW_MODE = "mapOverviewMode";
    /**
     * Holds a double array of latitude, longitude and bearing, in that order; the bearing may be
     * NaN.
     */
    private static final String ARG_TARGET_LAT_LNG_BEARING = "targetLatLngBearing";

    private static final String ARG_TELEMETRY = "telemetry";

    private View mDetailArrowGroup;
    private View mDetailArrow;
    /**
     * Non-null only while a detail camera animation is running; showMapDetail ignores target
     * changes while it is set.
     */
    private GoogleMap.CancelableCallback mDetailFocusCancelableCallback;
    private FrameLayout mWorkingContainer;

    /**
     * The last loaded data, which checkUpdate reuses only when its ride id matches and it has a
     * first point.
     */
    private RideMapData mRideMapData;

    @Nullable
    private RideMapOverviewTileProvider mTileProvider;

    @Nullable
    private TileOverlay mTileOverlay;

    @Nullable
    private GoogleMap mGoogleMap;

    /**
     * The target last applied to markers or camera, compared with Arrays.equals to skip repeated
     * updates; setting it to null forces the next refresh to apply the target again.
     */
    @Nullable
    private double[] mLastTarget;

    /**
     * Created lazily in overview mode and removed and nulled by hideMapOverview.
     */
    private Marker mOverviewTargetMarker;
    private Marker mOverviewEndMarker;

    /**
     * Telemetry markers now on the map, each tagged with its MarkerData so showMarkers can diff
     * them and click listeners can read the tag.
     */
    private final ArrayList<Marker> mVisibleMarkers;

    /**
     * Sets keep each callback or listener only once, so they are called in no defined order.
     */
    private final HashSet<OnMapReadyCallback> mOnMapReadyCallbacks;
    private final HashSet<GoogleMap.OnMarkerClickListener> mOnMarkerClickListeners;

    /**
     * Kept so the setting can be applied in onMapReady when setAllGesturesEnabled is called before
     * the map exists.
     */
    private boolean mGesturesEnabled = false;

    @Nullable
    private RideMapDetailPolylineProvider mPolylineProvider;

    public RideMapFragment(){
        // Guarantees an arguments Bundle, so every getter and setter below can call getArguments()
        // without a null check, even before the fragment is attached.
        if(getArguments() == null){
            setArguments(new Bundle());
        }

        mVisibleMarkers = new ArrayList<>();
        mOnMapReadyCallbacks = new HashSet<>();
        mOnMarkerClickListeners = new HashSet<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // add map view to own layout
        View root = inflater.inflate(R.layout.drive_fragment_ride_map, container, false);

        FrameLayout layout = root.findViewById(R.id.container);
        // The map view is inserted at index 0 of the FrameLayout, so it is drawn first and the
        // layout's other children sit on top of it.
        layout.addView(super.onCreateView(inflater, layout, savedInstanceState), 0);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDetailArrowGroup = view.findViewById(R.id.detail_group);
        mDetailArrow = view.findViewById(R.id.img_arrow);
        mWorkingContainer = view.findViewById(R.id.workingContainer);

        // The map arrives later in onMapReady.
        getMapAsync(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // hideMapDetail also removes the telemetry markers; all map objects are removed while
        // their references are still held.
        hideMapDetail(); // and markers as well
        hideMapOverview(); // hide all map items before destroy
        hideMarkers();
        // With the map gone, later checkUpdate and refreshUi calls do nothing.
        mGoogleMap = null;
        if(mPolylineProvider != null){
            mPolylineProvider.destroy();
        }
        // Nulling the views makes a late camera-animation onFinish skip its visibility change.
        mDetailArrowGroup = null;
        mDetailArrow = null;
        mWorkingContainer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return when the map is already ready; before that, the mGoogleMap check makes
        // this a no-op.
        checkUpdate();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        final View view = getView();
        if(view != null) {
            // The overview's bounds-fitting camera update needs the map to have a size, so drawing
            // waits until layout has given the view one.
            if(view.getWidth() > 0 && view.getHeight() > 0) {
                // initLoader reuses an existing loader with this id, forceLoad makes it fetch now,
                // and onLoadFinished draws the result.
                getLoaderManager().initLoader(R.id.drive_map_data_loader, null, this).forceLoad();

                mGoogleMap = googleMap;

                if (mGoogleMap != null) {
                    mGoogleMap.setMapStyle(MapStyleOptions
                            .loadRawResourceStyle(getContext(), R.raw.style_json));
                    mGoogleMap.getUiSettings().setAllGesturesEnabled(mGesturesEnabled);
                    // Rotation is switched off after the bulk setting, so here it stays off
                    // whatever mGesturesEnabled is.
                    mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
                    mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                    mGoogleMap.getUiSettings().setCompassEnabled(false);
                    mGoogleMap.setOnMarkerClickListener(this);
                    notifyMapReadyCallbacks(mGoogleMap);
                }

                // Draws from cached data of the same ride, or restarts the loader if the ride
                // changed.
                checkUpdate();
            } else {
                // wait for view size and then know what to do
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // remove listener first
                        v.removeOnLayoutChangeListener(this);
                        // then try to open again
                        onMapReady(googleMap);
                    }
                });
            }
        } else {
            // Without a view there is nothing to draw into, so the map reference is dropped.
            mGoogleMap = null;
        }
    }

    /**
     * If the map is already ready, every registered callback is notified again, not only the new
     * one.
     */
    public void addGetMapAsync(OnMapReadyCallback callback){
        mOnMapReadyCallbacks.add(callback);
        if(mGoogleMap != null){
            notifyMapReadyCallbacks(mGoogleMap);
        }
    }

    public void removeGetMapAsync(OnMapReadyCallback callback){
        mOnMapReadyCallbacks.remove(callback);
    }

    /**
     * Registered listeners are asked in onMarkerClick until one returns true.
     */
    public void addOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener){
        mOnMarkerClickListeners.add(listener);
    }

    public void removeOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener){
        mOnMarkerClickListeners.remove(listener);
    }

    private void notifyMapReadyCallbacks(GoogleMap map){
        for(OnMapReadyCallback callback : mOnMapReadyCallbacks){
            callback.onMapReady(map);
        }
    }

    /**
     * Takes effect at once on a ready map, where it sets every gesture, rotation included;
     * otherwise onMapReady applies it later.
     */
    public void setAllGesturesEnabled(boolean enabled){
        mGesturesEnabled = enabled;
        if(mGoogleMap != null) {
            mGoogleMap.getUiSettings().setAllGesturesEnabled(mGesturesEnabled);
        }
    }

    public void setRideId(long rideId){
        // A new id no longer matches mRideMapData.mRideId, so checkUpdate restarts the loader for
        // this ride.
        getArguments().putLong(ARG_RIDE_ID, rideId);
        checkUpdate();
    }

    public long getRideId(){
        // Gives -1 when unset, and checkUpdate then loads nothing because it needs an id above
        // zero.
        return getArguments().getLong(ARG_RIDE_ID, -1);
    }

    public void setMapOverviewMode(boolean overviewMode){
        getArguments().putBoolean(ARG_MAP_OVERVIEW_MODE, overviewMode);
        checkUpdate();
    }

    public boolean isMapOverviewMode(){
        // Overview mode is the default when the mode was never set.
        return getArguments().getBoolean(ARG_MAP_OVERVIEW_MODE, true);
    }

    /**
     * Stores the position of latLng plus the bearing from latLng toward targetLatLng; if either
     * argument is null, the target is cleared instead.
     */
    public void setTarget(LatLng latLng, LatLng targetLatLng){
        if(latLng != null && targetLatLng != null){
            getArguments().putDoubleArray(ARG_TARGET_LAT_LNG_BEARING,
                    new double[]{latLng.latitude, latLng.longitude, computeBearing(latLng, targetLatLng)});
            checkUpdate();
        } else {
            clearTarget();
        }
    }

    public void clearTarget(){
        getArguments().remove(ARG_TARGET_LAT_LNG_BEARING);
        checkUpdate();
    }

    /**
     * Below both limits (under 10 degrees and under 2 m), computeBearing reports the bearing as
     * unknown.
     */
    private static final float MINIMAL_BEARING_ZERO_ANGLE_DEGREE = 10;
    private static final float MINIMAL_BEARING_ZERO_DISTANCE_M = 2;

    /**
     * Location.bearingTo gives degrees east of true north in the range -180 to 180, and identical
     * points give NaN.
     */
    public static double computeBearing(LatLng latLngFrom, LatLng latLngTo){
        if(!latLngFrom.equals(latLngTo)) {
            Location from = new Location("");
            from.setLatitude(latLngFrom.latitude);
            from.setLongitude(latLngFrom.longitude);

            Location to = new Location("");
            to.setLatitude(latLngTo.latitude);
            to.setLongitude(latLngTo.longitude);

            double bearing = from.bearingTo(to);

            // a near-zero bearing over a very short distance is treated as unknown
            if (Math.abs(bearing % 360) < MINIMAL_BEARING_ZERO_ANGLE_DEGREE &&
                    from.distanceTo(to) < MINIMAL_BEARING_ZERO_DISTANCE_M) {
                // Example: a target 1 m away at bearing 4 is under both limits and becomes NaN,
                // while 1 m away at bearing 90 keeps 90.
                bearing = Double.NaN;
            }

            return bearing;
        }
        return Double.NaN;
    }

    /**
     * An explicit target wins. Otherwise overview mode uses the ride's first point and detail mode
     * its last point. With neither a target nor data, the result is null.
     */
    @Nullable
    public double[] getTarget(@Nullable RideMapData database){
        double[] targetLatLngBearing = getArguments().getDoubleArray(ARG_TARGET_LAT_LNG_BEARING);
        if(targetLatLngBearing != null) {
            return targetLatLngBearing;
        } else if (database != null){
            if(isMapOverviewMode()){
                return database.mFirstPoint;
            } else {
                return database.mLastPoint;
            }
        }
        return null;
    }

    public void setTelemetry(@Nullable Telemetry telemetry){
        if(telemetry != null) {
            // Stored as the enum ordinal; getTelemetry maps it back and returns null for a missing
            // or out-of-range index.
            getArguments().putInt(ARG_TELEMETRY, telemetry.ordinal());
        } else {
            getArguments().remove(ARG_TELEMETRY);
        }
        checkUpdate();
    }

    @Nullable
    public Telemetry getTelemetry(){
        int index = getArguments().getInt(ARG_TELEMETRY, -1);
        if(index >= 0 && index < Telemetry.values().length){
            return Telemetry.values()[index];
        }
        return null;
    }

    protected void checkUpdate(){
        // Needs a ready map and a ride id above zero. Cached data is reused only for the same ride
        // with a known first point; anything else restarts the loader, so onCreateLoader reads the
        // current ride id.
        if(mGoogleMap != null && getRideId() > 0) {
            if( (mRideMapData != null) &&
                    (mRideMapData.mRideId == getRideId()) &&
                    (mRideMapData.mFirstPoint != null) ){
                refreshUi(mRideMapData);
            } else {
                getLoaderManager().restartLoader(R.id.drive_map_data_loader, null, this).forceLoad();
            }
        }
    }

    public void invalidate(){
        // Forces the target marker or camera to be applied again on the next refresh, even if the
        // target is unchanged.
        mLastTarget = null;
        checkUpdate();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        if(mGoogleMap != null) {
            mGoogleMap.setPadding(left, top, right, bottom);
        }
        // The working container gets the same insets as the map, so views laid over the map line
        // up with its visible area.
        if(mWorkingContainer != null){
            mWorkingContainer.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public Loader<RideMapData> onCreateLoader(int id, Bundle args) {
        // The ride id is read only when the loader is created, which is why checkUpdate uses
        // restartLoader rather than initLoader.
        return new RideMapLoader(getContext(), getRideId());
    }

    @Override
    public void onLoadFinished(Loader<RideMapData> loader, RideMapData data) {
        if(data != null){
            refreshUi(data);
        }
        // Null data is cached as well, so the next checkUpdate finds no match and loads again.
        mRideMapData = data;
    }

    @Override
    public void onLoaderReset(Loader<RideMapData> loader) {
        // nothing to do
    }

    private void refreshUi(@NonNull RideMapData data){
        if(mGoogleMap != null) {
            if (isMapOverviewMode()) {
                showMapOverview(data);
            } else {
                showMapDetail(data);
            }
            // Telemetry markers are shown in both modes.
            showMarkers(data);
        }
    }

    private void showMapOverview(@NonNull RideMapData data){
        if(mGoogleMap != null){

            // to update view only what is needed
            if(mTileProvider != null && mTileOverlay != null){
                // An existing provider and overlay are reused by swapping in the new data, so only
                // what changed is redrawn.
                mTileProvider.swapData(data.mRideId, data,
                        getTelemetry(), mTileOverlay);
            } else {
                // Switching from detail clears the polylines, the arrow and mLastTarget, so the
                // target marker below is placed again.
                hideMapDetail();
                mTileProvider = new RideMapOverviewTileProvider(getContext(), data.mRideId, data,
                        getTelemetry());
                // The camera then always animates to the ride bounds, padded by the
                // drive_map_padding dimension.
                mTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(mTileProvider));
            }

            // focus area
            mGoogleMap.animateCamera(CameraUpdateFactory
                    .newLatLngBounds(data.mBounds, getResources()
                            .getDimensionPixelOffset( R.dimen.drive_map_padding) ));

            // focus / simulation target
            double[] targetLatLngBearing = getTarget(data);

            // update first target if we need
            if(targetLatLngBearing != null && !Arrays.equals(targetLatLngBearing, mLastTarget)){
                // The target marker is created once and only moved afterwards; a null target
                // leaves it where it is.
                mLastTarget = targetLatLngBearing;
                LatLng target = new LatLng(targetLatLngBearing[0], targetLatLngBearing[1]);

                if(mOverviewTargetMarker == null){
                    mOverviewTargetMarker = mGoogleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drive_path_end))
                            .position(target)
                            .anchor(0.5f, 0.5f) // center anchor, resolve target icon rotation
                    );
                } else {
                    mOverviewTargetMarker.setPosition(target);
                }
            }

            // finish marker
            if(mOverviewEndMarker == null && data.mLastPoint != null){
                mOverviewEndMarker = mGoogleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_finish))
                        .position(new LatLng(data.mLastPoint[0], data.mLastPoint[1]))
                        .anchor(0.5f, 0.822f) // center anchor and remove icon padding for better visual alignment
                );
            } else if(mOverviewEndMarker != null && data.mLastPoint != null){
                mOverviewEndMarker.setPosition(new LatLng(data.mLastPoint[0], data.mLastPoint[1]));
            }
        }
    }

    /**
     * Also drops the tile provider, so the next overview builds a new provider and overlay instead
     * of swapping data.
     */
    private void hideMapOverview(){
        if(mTileOverlay != null) {
            mTileOverlay.remove();
            mTileOverlay = null;
        }
        if(mOverviewTargetMarker != null) {
            mOverviewTargetMarker.remove();
            mOverviewTargetMarker = null;
        }
        if(mOverviewEndMarker != null) {
            mOverviewEndMarker.remove();
            mOverviewEndMarker = null;
        }
        hideMarkers();
        mLastTarget = null;
        mTileProvider = null;
    }

    private void showMapDetail(@NonNull RideMapData data){
        // Needs a context to build the polyline provider.
        if(mGoogleMap != null && getContext() != null){

            // The first detail draw removes the overview items before creating the provider; later
            // draws only swap the cursor.
            if(mPolylineProvider == null){
                hideMapOverview();
                mPolylineProvider = new RideMapDetailPolylineProvider(getContext(), mGoogleMap,
                        data.mRideId, data.mHelper, getTelemetry());
            } else {
                mPolylineProvider.swapCursor(data.mRideId, data.mHelper, getTelemetry());
            }

            // focus / simulation target
            double[] targetLatLngBearing = getTarget(data);

            // if the target changed and no focus animation is running,
            // then change map stuff
            if(targetLatLngBearing != null && !Arrays.equals(targetLatLngBearing, mLastTarget) &&
                    mDetailFocusCancelableCallback == null){
                mLastTarget = targetLatLngBearing;
                LatLng target = new LatLng(targetLatLngBearing[0], targetLatLngBearing[1]);

                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(target,
                        mPolylineProvider.getPolylineVisibilityMapZoom());
                // Animates only when the zoom must change to the polyline visibility zoom; at that
                // zoom already, the camera jumps straight to the target.
                if (mGoogleMap.getCameraPosition().zoom != mPolylineProvider.getPolylineVisibilityMapZoom()) {
                    mDetailFocusCancelableCallback = new GoogleMap.CancelableCallback() {

                        @Override
                        public void onFinish() {
                            // Clears the flag so the next target change is applied, and shows the
                            // arrow only if detail mode is still selected after the animation.
                            mDetailFocusCancelableCallback = null;
                            if(mDetailArrowGroup != null){
                                mDetailArrowGroup.setVisibility(
                                        isMapOverviewMode() ? View.GONE : View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancel() {
                            // A cancelled animation frees the flag without showing the arrow.
                            mDetailFocusCancelableCallback = null;
                        }
                    };
                    mGoogleMap.animateCamera(update, mDetailFocusCancelableCallback);
                } else {
                    mGoogleMap.moveCamera(update);
                }
                if(mDetailArrowGroup != null && mDetailArrow != null){
                    // A NaN bearing leaves the arrow at its previous rotation.
                    if(!Double.isNaN(targetLatLngBearing[2])) {
                        mDetailArrow.setRotation((float) targetLatLngBearing[2]);
                    }
                }
            }
        }
    }

    private void hideMapDetail(){
        if(mPolylineProvider != null){
            mPolylineProvider.destroy();
            mPolylineProvider = null;
        }
        if(mDetailArrowGroup != null){
            mDetailArrowGroup.setVisibility(View.GONE);
        }
        hideMarkers();
        // Cleared so a later detail or overview draw applies the target again.
        mLastTarget = null;
    }

    /**
     * Without telemetry, all overview markers are shown. With telemetry, only its record marker is
     * shown, or no markers if it has none. An empty choice removes every marker.
     */
    private void showMarkers(@NonNull RideMapData data){

        Telemetry telemetry = getTelemetry();

        final List<RideMapData.MarkerData> markerOptions;

        if(telemetry == null){
            markerOptions = data.mOverviewMultiMarkers;
        } else {
            RideMapData.MarkerData marker = data.mRecordMarkers.get(telemetry);
            if(marker != null){
                markerOptions = new ArrayList<>();
                markerOptions.add(marker);
            } else {
                markerOptions = null;
            }
        }

        if(markerOptions != null && !markerOptions.isEmpty()) {
            // Working copy: matched markers are taken out of it, and what is left at the end is
            // stale.
            List<Marker> processedMarkers = new ArrayList<>(mVisibleMarkers);

            //remove (keep) existing
            for (RideMapData.MarkerData mergerData : markerOptions) {
                // Stays true only when no visible marker carries equal MarkerData, and then a new
                // marker is added.
                boolean exists = true;

                for (Marker marker : processedMarkers) {
                    Object tag = marker.getTag();
                    if (mergerData.equals(tag)) {
                        exists = false;
                        // Breaking right after removing an item from the list being iterated
                        // avoids a ConcurrentModificationException.
                        processedMarkers.remove(marker);
                        break;
                    }
                }

                if (exists) {
                    // Example: with A and B visible and a new list of B and C, B is kept, C is
                    // added and A is removed below.
                    Marker marker = mGoogleMap.addMarker(mergerData.mMarkerOptions);
                    marker.setTag(mergerData);
                    mVisibleMarkers.add(marker);
                }
            }

            // then everything is old
            for (Marker marker : processedMarkers) {
                mVisibleMarkers.remove(marker);
                marker.remove();
            }
        } else{
            hideMarkers();
        }
    }

    private void hideMarkers() {
        for (Marker marker : mVisibleMarkers){
            marker.remove();
        }
        // Every marker has been removed from the map, so the list is emptied to match.
        mVisibleMarkers.clear();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Listeners are asked in set order until one consumes the click.
        for(GoogleMap.OnMarkerClickListener listener : mOnMarkerClickListeners){
            if(listener.onMarkerClick(marker)){
                break;
            }
        }
        // Always returns true, so the map's default marker behaviour of moving the camera and
        // opening an info window never runs.
        return true;
    }
}
