/*
 * Shows search results (Tankstelle entries) as markers on a MapView and merges markers that would
 * overlap on screen into cluster markers. The lifecycle starts things off: onCreate builds the
 * location client and broadcast receivers, onCreateView queues work until getMapAsync delivers the
 * map, and onResume calls reload(), which asks the shared CleverTankenManager for a backend query
 * with this fragment as callback. onFinish hands the JSON to JsonParserTask, which refills
 * mTankstellen under the fragment's lock and may move the camera; ClusterTask then groups the list
 * by screen overlap, and createMarkers plus addMarkersToMap redraw the map. Camera moves work out
 * the visible region and request a new area once the view has moved more than a third of its size.
 */
package cz.beldavik.oneapp.clevertanken.ct.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.MapView;
import com.google.android.m4b.maps.MapsInitializer;
import com.google.android.m4b.maps.Projection;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.FavoritesBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.GeneralBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.SettingsBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.cluster.Cluster;
import cz.beldavik.oneapp.clevertanken.ct.tools.CouponStorage;
import cz.beldavik.oneapp.clevertanken.ct.tools.Logger;
import cz.beldavik.oneapp.clevertanken.ct.tools.MapMarkerHelper;
import cz.beldavik.oneapp.clevertanken.ct.views.Coupon;

import de.lansavia.clevertankenlibrary.backend.BackendCaller;
import de.lansavia.clevertankenlibrary.backend.GasStationResponse;
import de.lansavia.clevertankenlibrary.backend.JsonParser;
import de.lansavia.clevertankenlibrary.models.Favoriten;
import de.lansavia.clevertankenlibrary.models.Tankstelle;
import de.lansavia.clevertankenlibrary.models.enums.SuchMethode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements BackendCaller.Callback so that map-area and reload queries report their JSON result
 * back through onFinish.
 */
public class MapFragment extends Fragment implements BackendCaller.Callback {
    /**
     * Location updates are requested every 5000 ms, and FASTEST_UPDATE_INTERVAL works out to 5000
     * / 5 = 1000 ms.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private static final long FASTEST_UPDATE_INTERVAL = UPDATE_INTERVAL / 5;
    /*
     * Define a request code to send to Google Play services
     * This code is returned in Activity.onActivityResult
     */
    private static final int REQUEST_RESOLVE_ERROR = 5993;
    /**
     * onActivityResult consumes this request code without doing anything.
     */
    private static final int REQUEST_CODE_ALERT_NO_LOCATION = 4595;
    public static final String TAG = "MapFragment";
    /**
     * Below this zoom the camera-idle listener zooms back up to it, and camera moves neither
     * re-cluster nor query the backend.
     */
    private static final float ZOOM_THRESHOLD = 11.8f;
    /**
     * Fallback camera target used by doInitialPositioning when neither the last known position nor
     * the geocoded place gives a coordinate away from zero.
     */
    private static final float mZentrumLat = 51.163376f;
    private static final float mZentrumLon = 10.447683f;
    /**
     * Static, so the flag is shared by every instance; onResume forces reload() while it is true
     * and then clears it.
     */
    public static boolean doBackendCall = true;
    /**
     * Shared manager from CleverTankenManager.getInstance, not an Activity; it is set in onAttach
     * and again in onCreate.
     */
    @Nullable protected CleverTankenManager mActivity;
    /**
     * Zoom used by the first positioning, by reCenter and when JsonParserTask centres the camera
     * after a result.
     */
    private final float mInitialZoom = 13f;
    private final float mInitialZoomSinglePOI = 15.5f;
    /**
     * Actions waiting for getMapAsync; onMapReadyCallback runs them in insertion order and empties
     * the list.
     */
    private final List<Runnable> mExecuteOnMapReady = new ArrayList<>();
    protected BackendCaller mBackendCaller;
    /**
     * Current results; JsonParserTask replaces the contents and reload() clears them, both while
     * holding the fragment's monitor, the same lock that cluster() and createMarkers hold.
     */
    protected List<Tankstelle> mTankstellen = new ArrayList<>();
    /**
     * Recomputed in onResume from the GPS and network providers.
     */
    protected boolean mLocationAvailable = true;
    /**
     * Marker size in pixels; checkIconIntersection uses it as the overlap tolerance when
     * clustering.
     */
    protected int mMarkerWidth;
    protected int mMarkerHeight;
    protected Favoriten mFavoriten;
    protected LayoutInflater mLayoutInflater;
    @Nullable protected GoogleMap mMap;
    protected MapView mMapView;
    /**
     * Non-null only while a clustering pass runs, so startClustering never starts a second pass;
     * ClusterTask.onPostExecute clears it.
     */
    private ClusterTask mClusterTask;
    /**
     * Clusters from the last cluster() pass; JsonParserTask sets it to null when a result is
     * empty, which leaves createMarkers with nothing to draw.
     */
    private List<Cluster> mGroups;
    private boolean mClustering;
    /**
     * Projection snapshot that cluster() uses on a background thread to turn coordinates into
     * screen points; while it is null each station forms its own cluster.
     */
    private Projection mProjection;
    /**
     * Lower-left corner of the visible region and its extent in degrees, all sent to the backend
     * by updateKartenausschnitt.
     */
    private LatLng mNearLeft;
    private float mWidth, mHeight;
    /**
     * Camera target of the last map-area request; starts at the manager's last known position and
     * is compared with later camera targets to decide on a new request.
     */
    private LatLng mLastCallPosition;
    /**
     * Decides where JsonParserTask centres the camera, and whether camera moves may query the
     * backend at all.
     */
    private SuchMethode mSuchmethode;
    /**
     * Built by createMarkers and replayed by addMarkersToMap, which also refills mMarkers with the
     * markers it places.
     */
    private List<MyMarkerOptions> mMarkersOptions = new ArrayList<>();
    private List<Marker> mMarkers = new ArrayList<>();
    private CouponStorage mCouponStorage;
    /**
     * Saved state from onCreate, forwarded to MapView.onCreate in initMap.
     */
    private Bundle mBundle;
    /**
     * True from the start of a map-area request until addMarkersToMap finishes or the fragment
     * detaches; while set, zoom changes do not re-cluster and new requests are deferred.
     */
    private boolean mWorkInProgress;
    /**
     * Starts at 0, so the first camera move at or above the threshold always counts as a zoom
     * change.
     */
    private float mPreviousZoomLevel;
    private CameraPosition mLastCameraPosition;

    /**
     * Any favorite added or removed triggers a full reload; the receiver is registered in onCreate
     * and unregistered in onDestroy.
     */
    private final FavoritesBroadcast.FavoritesBroadcastReceiver mFavoritesBroadcastReceiver = new FavoritesBroadcast.FavoritesBroadcastReceiver() {
        @Override public void onFavoriteAdded(Tankstelle tankstelle) {
            reload();
        }

        @Override public void onFavoriteRemoved(Tankstelle tankstelle) {
            reload();
        }
    };

    private final SettingsBroadcast.SettingsBroadcastReceiver mSettingsBroadcastReceiver = new SettingsBroadcast.SettingsBroadcastReceiver() {
        @Override public void onSettingsChanged() {
            reload();
        }
    };

    protected String getLogTAG() {
        return TAG;
    }

    /**
     * Clears the list under the same lock the parser uses, takes the manager's current search
     * method and asks the manager to start a query with this fragment as callback; the loading
     * indicator appears only when the manager reports that the query was started.
     */
    private void reload() {
        synchronized (this) {
            mTankstellen.clear();
        }
        mSuchmethode = mActivity.getSuchmethode();

        if (mActivity.backendAbfrageStarten(isOnlyFavorites(), true, false, this)) mActivity.showLoadingIndicatorMap();
    }

    /**
     * False when the fragment has no arguments or the "extra.favorites.only" flag is missing.
     */
    private boolean isOnlyFavorites() {
        Bundle args = getArguments();
        final boolean onlyFavorites = args != null && getArguments().getBoolean("extra.favorites.only", false);
        Logger.d(TAG, "onlyFavorites: " + onlyFavorites);
        return onlyFavorites;
    }

    /**
     * Resets initialPositioned so a new view positions its camera again; the map arrives later
     * through getMapAsync, whose callback sets up listeners and UI and finally runs the queued
     * actions.
     */
    protected void initMap(final View rootView) {
        initialPositioned = false;
        MapsInitializer.initialize(mActivity);
        mMapView = (MapView) rootView.findViewById(R.id.map);
        mMapView.onCreate(mBundle);

        mMapView.getMapAsync(map -> {
            mMap = map;

            mMap.setOnCameraIdleListener(mOnCameraIdleListener);
            mMap.setOnCameraMoveCanceledListener(mOnCameraMoveCanceledListener);
            mMap.setOnCameraMoveListener(mOnCameraMoveListener);
            mMap.setOnCameraMoveStartedListener(mOnCameraMoveStartedListener);

            // show the user's location on the map
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mMap.setMyLocationEnabled(true);

            // Bottom padding equal to the toolbar height keeps the map's controls and camera
            // centre out from under the toolbar.
            int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            mMap.setPadding(0, 0, 0, toolbarHeight);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(false);

            mMap.setOnMarkerClickListener(mOnMarkerClickListener);
            mMap.setOnMapClickListener(mOnMapClickListener);

            mMap.setInfoWindowAdapter(new MapWindowAdapter());

            // Runs last so that queued actions such as marker placement see a fully configured
            // map.
            onMapReadyCallback();
        });

        // onCreateView has just set mMap to null, so this is queued and runs once the map is
        // ready.
        executeNowOrWhenMapReady(() -> doInitialPositioning());
    }

    /**
     * After a Play Services resolution attempt, clears the resolving flag and reconnects only when
     * the user succeeded and the client is neither connecting nor connected.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ALERT_NO_LOCATION:
                break;
            case REQUEST_RESOLVE_ERROR:
                mResolvingError = false;
                if (resultCode == Activity.RESULT_OK && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) mGoogleApiClient.connect();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Registers this fragment with the manager; onDetach undoes it with detach().
     */
    @Override public void onAttach(final Context context) {
        super.onAttach(context);

        mActivity = CleverTankenManager.getInstance(context);
        mActivity.attach(this);
    }

    /**
     * Sets up the long-lived parts: Play Services check, backend caller, coupon storage, marker
     * size, location client and broadcast receivers.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = CleverTankenManager.getInstance(getActivity());
        MapsInitializer.initialize(mActivity);

        // Checked once per creation; onResume offers showNoGooglePlayServicesDialog when it is
        // false.
        mGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;

        mBundle = savedInstanceState;
        mBackendCaller = BackendCaller.getInstance(mActivity);
        mLayoutInflater = mActivity.getActivity().getLayoutInflater();
        // Seeds the last request position so that the first camera moves measure distance from the
        // known user position.
        mLastCallPosition = new LatLng(mActivity.getLastKnownLat(), mActivity.getLastKnownLon());

        mCouponStorage = CouponStorage.getInstance(getActivity());
        mCouponStorage.load();

        // Dimensions are cut down to whole pixels, for example 40.7 becomes 40.
        mMarkerWidth = (int) getResources().getDimension(R.dimen.mirrorlink_map_marker_width);
        mMarkerHeight = (int) getResources().getDimension(R.dimen.mirrorlink_map_marker_height);

        /*
         * Create a new location client.
         */
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();

        // Registered for the whole created life of the fragment, so favorites and settings changes
        // reload even while no view is shown.
        FavoritesBroadcast.register(getContext(), mFavoritesBroadcastReceiver);
        SettingsBroadcast.register(getContext(), mSettingsBroadcastReceiver);
    }

    /**
     * Clears the map reference and the animation flag so that the new view's map goes through the
     * ready queue and is not blocked by an animation from the old view.
     */
    @Override @Nullable public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mMap = null;
        isCameraAnimating = false;
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.mirrorlink_fragment_map, container, false);

        init(rootView);
        return rootView;
    }

    @Override public void onStart() {
        super.onStart();
        // Connecting leads to onConnected, which requests location updates; onStop disconnects.
        mGoogleApiClient.connect();
    }

    /**
     * Re-checks location providers, shows a Play Services or location dialog if needed, reloads
     * when forced or empty, and redraws markers from the stored options.
     */
    @Override public void onResume() {
        super.onResume();

        Logger.m(getLogTAG(), "onResume");

        mMapView.onResume();

        if (mFavoriten == null) mFavoriten = Favoriten.getInstance(mActivity.getApplicationContext());

        LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as available when either the GPS or the network provider is enabled.
        mLocationAvailable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The Play Services dialog takes precedence, so the no-location dialog appears only when
        // Play Services are present.
        if (!mGooglePlayServicesAvailable) showNoGooglePlayServicesDialog();
        else if (!mLocationAvailable) noLocationDialog();

        // check, if backend-call should get performed
        if (doBackendCall || mTankstellen == null || mTankstellen.size() == 0) {
            reload();
            doBackendCall = false;
        }

        // Puts the previously built markers back on the map at once, or once the map arrives.
        executeNowOrWhenMapReady(() -> addMarkersToMap());

        // With a map already present, takes a fresh projection and re-clusters the current list
        // for the current zoom.
        if (mMap != null && !doBackendCall) {
            mProjection = mMap.getProjection();
            startClustering();
        }
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override public void onPause() {
        super.onPause();

        Logger.m(getLogTAG(), "onPause");
        if (mMapView != null) mMapView.onPause();
    }

    @Override public void onStop() {
        super.onStop();

        // Hides any loading indicator left by a request or clustering pass that will not finish
        // while stopped.
        if (mActivity != null) mActivity.dismissLoadingIndicatorMap();
        mGoogleApiClient.disconnect();
    }

    /**
     * Forwards the view's destruction to the MapView before the fragment view goes away.
     */
    @Override public void onDestroyView() {
        if (mMapView != null) mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override public void onDestroy() {
        super.onDestroy();

        FavoritesBroadcast.unregister(getContext(), mFavoritesBroadcastReceiver);
        SettingsBroadcast.unregister(getContext(), mSettingsBroadcastReceiver);
    }

    /**
     * Clears the busy flag so a later attach can start map-area requests again.
     */
    @Override public void onDetach() {
        Logger.m(getLogTAG(), "onDetach");
        super.onDetach();
        mWorkInProgress = false;
        mActivity.detach();
    }

    /**
     * Depends on mFavoriten, which onResume fills in.
     */
    protected boolean isFavorit(final int spritId) {
        return mFavoriten.istFavorit(spritId);
    }

    protected void showNoGooglePlayServicesDialog() {
    }

    /**
     * Treats a coordinate as unset when its magnitude is under 0.1 degrees, for example 0.05 gives
     * true and -0.2 gives false.
     */
    private boolean closeToZero(float number) {
        return (Math.abs(number) >= 0 && Math.abs(number) < 0.1f);
    }

    private void init(final View rootView) {
        initMap(rootView);
    }

    /**
     * Backend callback: clears the manager's in-progress flag and parses the JSON off the main
     * thread; nothing happens without a manager.
     */
    @Override public void onFinish(final SuchMethode suchMethode, final String result) {
        Logger.m(getLogTAG(), "onFinish");

        if (mActivity == null) return;

        mSuchmethode = suchMethode;
        mActivity.setBackendCallInProgress(false);

        new JsonParserTask().execute(result);
    }

    /**
     * The settings button opens the system location settings, while the other two buttons only
     * dismiss the dialog.
     */
    protected void noLocationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setTitle(R.string.error_map_location_title);
        alertDialog.setMessage(R.string.error_map_location_message);
        alertDialog.setPositiveButton(R.string.error_button_settings, (dialog, which) -> {
            dialog.dismiss();
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        });
        alertDialog.setNegativeButton(R.string.dialog_back, (dialog, which) -> dialog.dismiss());
        alertDialog.setNeutralButton(R.string.dialog_cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * In favorites-only mode no map area is requested and the loading indicator is just hidden;
     * otherwise the fuel type, limit, lower-left corner and visible extent in degrees go to the
     * backend with this fragment as callback.
     */
    private void updateKartenausschnitt() {
        Logger.m(getLogTAG(), "updateKartenausschnitt");

        if (mActivity == null) return;
        if (isOnlyFavorites()) {
            mActivity.dismissLoadingIndicatorMap();
            return;
        }
        mBackendCaller.sucheTankstellenKarte(mActivity, mActivity, mActivity.getSearchFilter().getSpritsorte(), 0, mActivity.getSearchFilter().getLimit(), (float) mNearLeft.latitude, (float) mNearLeft.longitude, mWidth, mHeight,
                16, 20, MapFragment.this);
    }

    /**
     * Skipped while a programmatic camera animation runs; onCameraMovementStopped starts it once
     * the animation ends or is cancelled.
     */
    private void startClustering() {
        if (isCameraAnimating) return;

        if (mClusterTask == null) {
            mClusterTask = new ClusterTask();
            mClusterTask.execute();
        }
    }

    /**
     * Animates to the manager's last known position at the initial zoom; like any moveCameraTo
     * call it is ignored while another animation is running.
     */
    public void reCenter() {
        if (mMap == null || mActivity == null) return;

        moveCameraTo(mActivity.getLastKnownLat(), mActivity.getLastKnownLon(), mInitialZoom, null);
    }

    /**
     * Greedy clustering on a background thread. Each station not yet assigned, in list order,
     * starts a cluster, and every other unassigned station joins it when its screen point overlaps
     * the projected cluster centre. The method holds the same lock as the parser, so the list
     * cannot be replaced mid-pass.
     */
    private synchronized void cluster() {
        if (mTankstellen == null || mTankstellen.size() <= 0) {
            return;
        }

        List<Tankstelle> finished = new ArrayList<>();
        List<Tankstelle> visible = new ArrayList<>(mTankstellen);
        List<Cluster> groups = new ArrayList<>();

        Logger.d(getLogTAG(), "visible: " + visible.size());

        for (int i = 0; i < mTankstellen.size(); i++) {
            Tankstelle mainTankstelle = mTankstellen.get(i);
            // Stations already taken into an earlier cluster are skipped, so each one appears in
            // exactly one cluster.
            if (finished.contains(mainTankstelle)) continue;

            Cluster cluster = new Cluster();
            cluster.addMember(mainTankstelle);
            visible.remove(mainTankstelle);

            // Without a projection there is no way to compare pixels, so each station stays a
            // cluster of one.
            if (mProjection != null) {
                for (Tankstelle tankstelle : visible) {
                    Point main = mProjection.toScreenLocation(cluster.getCenter());
                    Point other = mProjection.toScreenLocation(new LatLng(tankstelle.getLat(), tankstelle.getLon()));
                    boolean intersect = checkIconIntersection(main, other);
                    if (intersect) {
                        cluster.addMember(tankstelle);
                    }
                }
            }

            // Members leave the candidate list and are marked finished before the next seed is
            // picked.
            for (Tankstelle tankstelle : cluster.getMembers()) {
                visible.remove(tankstelle);
                finished.add(tankstelle);
            }

            groups.add(cluster);
        }

        // Published only once complete, so createMarkers sees either the old clusters or the full
        // new set.
        mGroups = groups;
    }

    /**
     * Stores the new zoom and reports true on any difference, for example 12.0 then 12.5 gives
     * true and 12.5 again gives false.
     */
    private boolean didZoomLevelChange(float currentZoomLevel) {
        boolean isChanged = false;

        if (mPreviousZoomLevel != currentZoomLevel) {
            mPreviousZoomLevel = currentZoomLevel;
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * Null options or a missing map yield no marker; the tag carries the Tankstelle, which is null
     * for clusters, and the click listener relies on it.
     */
    protected Marker addMarkerToMap(final MyMarkerOptions options) {
        if (options == null || mMap == null || options.options == null) return null;

        final Marker marker = mMap.addMarker(options.options);
        marker.setTag(options.tankstelle);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Final step of each redraw: removes everything from the map, places the markers from the
     * stored options, then clears the busy flag and hides the indicator.
     */
    private void addMarkersToMap() {
        if (mMap == null) {
            return;
        }

        mMap.clear();
        mMarkers.clear();

        for (MyMarkerOptions options : mMarkersOptions) {
            addMarkerToMap(options);
        }

        mWorkInProgress = false;

        if (mActivity != null) mActivity.dismissLoadingIndicatorMap();
    }

    /**
     * Rebuilds marker options from the current data. In grouped mode a one-member cluster becomes
     * a station marker and a larger one becomes a cluster marker without a Tankstelle; otherwise
     * each station gets its own marker. Returns with an empty list when there are no groups or the
     * fragment is not added, because the helpers need its Context.
     */
    private synchronized void createMarkers() {
        MapMarkerHelper markerHelper = MapMarkerHelper.getInstance();

        if (mMarkersOptions != null) mMarkersOptions.clear();
        else mMarkersOptions = new ArrayList<>();

        if (mGroupData) {
            List<Cluster> groups = mGroups;

            if (groups == null || !isAdded()) return;

            // create marker options
            for (int i = 0; i < groups.size(); i++) {
                Cluster cluster = groups.get(i);

                if (cluster.getMembers().size() == 1) {
                    Tankstelle tankstelle = cluster.getMembers().get(0);
                    MarkerOptions options = markerHelper.createMarkerOptionsForTankstelle(getContext(), mActivity, tankstelle, false);
                    mMarkersOptions.add(MyMarkerOptions.create(false, options, tankstelle));
                } else {
                    MarkerOptions options = markerHelper.createMarkerForCluster(getContext(), cluster);
                    mMarkersOptions.add(MyMarkerOptions.create(true, options, null));
                }
            }
        } else {
            if (mTankstellen != null) {
                for (int i = 0; i < mTankstellen.size(); i++) {
                    MarkerOptions options = markerHelper.createMarkerOptionsForTankstelle(getContext(), mActivity, mTankstellen.get(i), false);
                    mMarkersOptions.add(MyMarkerOptions.create(false, options, mTankstellen.get(i)));
                }
            }
        }
    }

    /**
     * Switches to ungrouped favorites mode; camera moves never query the backend for
     * SuchMethode.FAVORITEN.
     */
    private void disableAutoUpdating() {
        mGroupData = false;
        mSuchmethode = SuchMethode.FAVORITEN;
    }

    /**
     * Restores grouped markers and map-area searching.
     */
    private void resetAutoUpdating() {
        mSuchmethode = SuchMethode.KARTE;
        mGroupData = true;
    }

    /**
     * Overlap means both offsets fit within the marker size: with 40x50 px markers, (100,100) and
     * (130,140) overlap (30 ≤ 40, 40 ≤ 50), while (100,100) and (150,100) do not (50 > 40).
     */
    private boolean checkIconIntersection(final Point p1, final Point p2) {
        return Math.abs(p2.x - p1.x) <= mMarkerWidth && Math.abs(p2.y - p1.y) <= mMarkerHeight;
    }

    /**
     * Lets callers mark a request as running, which defers clustering on zoom and further map-area
     * requests.
     */
    public void setWorkInProgress(boolean progress) {
        mWorkInProgress = progress;
    }

    /**
     * Pairs built MarkerOptions with whether they stand for a cluster and with the Tankstelle to
     * tag, which is null for clusters.
     */
    protected static class MyMarkerOptions {

        public static MyMarkerOptions create(boolean isCluster, MarkerOptions options, Tankstelle tankstelle) {
            MyMarkerOptions myMarkerOptions = new MyMarkerOptions();
            myMarkerOptions.options = options;
            myMarkerOptions.tankstelle = tankstelle;
            myMarkerOptions.isCluster = isCluster;
            return myMarkerOptions;
        }

        MarkerOptions options;
        boolean isCluster;
        Tankstelle tankstelle;
    }

    /**
     * Parses a backend result in the background, replaces the station list and works out where the
     * camera should go: the first station for FAVORITEN, the geocoded place for FESTGELEGTER_ORT,
     * the last known position for AKTUELLER_STANDORT, and no move for map searches. It then starts
     * clustering.
     */
    private class JsonParserTask extends AsyncTask<String, Void, Void> {

        private LatLng center;

        @Override protected Void doInBackground(final String... params) {
            final String json = params[0];

            if (mActivity == null) return null;

            // Parses only while the fragment is attached to an activity; otherwise the list keeps
            // its cleared or old contents.
            if (getActivity() != null) {
                JsonParser parser = new JsonParser();
                GasStationResponse response = parser.parse(mActivity.getContext(), mActivity, json, mActivity.getLastKnownLat(), mActivity.getLastKnownLon(), false);

                synchronized (MapFragment.this) {
                    mTankstellen.clear();

                    if (response != null) mTankstellen.addAll(response.getTankstelles());
                }
            }

            if (mTankstellen != null) Logger.d(getLogTAG(), "gefundene tankstellen: " + mTankstellen.size());
            else Logger.d(getLogTAG(), "mTankstellen is null");

            if (mActivity == null) return null;

            if (mTankstellen == null || mTankstellen.size() <= 0) {
                // No results means no groups, so createMarkers yields nothing and addMarkersToMap
                // leaves the map empty.
                mGroups = null;
            } else {
                if (mSuchmethode == SuchMethode.FAVORITEN && mTankstellen.size() > 0) {
                    center = new LatLng(mTankstellen.get(0).getLat(), mTankstellen.get(0).getLon());
                } else if (mSuchmethode == SuchMethode.FESTGELEGTER_ORT) {
                    Geocoder geocoder = new Geocoder(mActivity);

                    // If the place cannot be found, falls back to the last known position and
                    // shows a toast; if geocoding fails with an IOException, falls back to the
                    // first station instead.
                    try {
                        List<Address> list = geocoder.getFromLocationName(mActivity.getSearchFilter().getFestgelegterOrt(), 1);
                        if (list != null && list.size() > 0) {
                            center = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
                        } else {
                            center = new LatLng(mActivity.getLastKnownLat(), mActivity.getLastKnownLon());
                            mActivity.makeToastNotification(getString(R.string.error_map_no_location_found));
                        }
                    } catch (IOException e) {
                        Logger.e(getLogTAG(), e.getMessage());
                        center = new LatLng(mTankstellen.get(0).getLat(), mTankstellen.get(0).getLon());
                    }
                } else if (mSuchmethode == SuchMethode.AKTUELLER_STANDORT) {
                    center = new LatLng(mActivity.getLastKnownLat(), mActivity.getLastKnownLon());
                }

                if (mActivity == null) return null;

                // Map calls must run on the main thread, so the camera move is posted to the main
                // looper; with no centre, as in map searches, the camera stays put.
                if (center != null && mMap != null) {
                    new Handler(mActivity.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            moveCameraTo((float) center.latitude, (float) center.longitude, mInitialZoom);
                        }
                    });
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after parsing and re-clusters the new list.
         */
        @Override protected void onPostExecute(Void aVoid) {
            startClustering();
        }
    }

    /**
     * Returns a view inflated from no_info_window for every marker in place of the default info
     * window.
     */
    private class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override public View getInfoWindow(Marker marker) {
            // no info window
            return mLayoutInflater.inflate(R.layout.no_info_window, null);
        }

        @Override public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * Runs cluster() off the main thread. mClustering is set for the pass, so camera moves defer
     * backend requests meanwhile, and the markers are rebuilt on the main thread once the pass
     * ends.
     */
    private class ClusterTask extends AsyncTask<Void, Void, Void> {

        @Override protected void onPreExecute() {
            if (mActivity != null) mActivity.showLoadingIndicatorMap();
            mClustering = true;
        }

        @Override protected Void doInBackground(Void... params) {
            long time = System.currentTimeMillis();

            cluster();

            long time2 = System.currentTimeMillis();
            // Milliseconds divided by 1000.0 are logged as seconds, for example 250 ms logs 0.25.
            Logger.d(getLogTAG(), "Time needed for clustering: " + ((time2 - time) / 1000.0));
            return null;
        }

        @Override protected void onPostExecute(Void aVoid) {
            if (mActivity != null) mActivity.dismissLoadingIndicatorMap();
            mClustering = false;
            // Cleared before redrawing so the next startClustering call can begin a new pass.
            mClusterTask = null;
            createMarkers();
            addMarkersToMap();
        }
    }

    /**
     * Provides access to the Fused Location Provider API.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Set by moveCameraTo and cleared when its animation ends or is cancelled, or on camera idle;
     * while set, clustering and further programmatic moves are skipped.
     */
    private boolean isCameraAnimating = false;

    /**
     * Decides if error dialog is showed
     */
    private boolean mResolvingError = false;

    private boolean reloadAfterDetailExit = false;

    /**
     * Set by the first positioning and by deferred requests; the next camera move at or above the
     * threshold with no request running sends a map-area request whatever the distance moved.
     */
    private boolean mIsUpdatePending = false;

    private boolean mGooglePlayServicesAvailable = true;

    /**
     * Makes the first qualifying camera move request an area even if it has not moved a third of
     * the view.
     */
    private boolean mFirstStart = true;

    /**
     * Chooses between cluster markers and one marker per station in createMarkers.
     */
    private boolean mGroupData = true;

    private Coupon mCoupon = null;

    private GoogleMap.OnMapClickListener mOnMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override public void onMapClick(LatLng latLng) {

        }
    };

    /**
     * A station marker broadcasts an open request for its Tankstelle and consumes the click;
     * untagged cluster markers return false, leaving the map's default handling.
     */
    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override public boolean onMarkerClick(Marker marker) {
            if (marker.getTag() != null) {
                Tankstelle t = (Tankstelle) marker.getTag();
                GeneralBroadcast.open(getContext(), t);
                return true;
            }
            return false;
        }
    };

    /**
     * Starts a Play Services resolution whose result arrives in onActivityResult, or shows the
     * error dialog when no resolution exists; mResolvingError keeps a second failure from stacking
     * another resolution or dialog.
     */
    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Logger.d(getLogTAG(), "Google Play Services: connection failed.");
            if (!mResolvingError) {
                if (connectionResult.hasResolution()) {
                    try {
                        mResolvingError = true;
                        connectionResult.startResolutionForResult(mActivity.getActivity(), REQUEST_RESOLVE_ERROR);
                    } catch (IntentSender.SendIntentException e) {
                        // There was an error with the resolution intent. Try again.
                        mGoogleApiClient.connect();
                    }
                } else {
                    // Show the error dialog
                    GoogleApiAvailability.getInstance().showErrorDialogFragment(mActivity.getActivity(), connectionResult.getErrorCode(), REQUEST_RESOLVE_ERROR, new DialogInterface.OnCancelListener() {
                        @Override public void onCancel(DialogInterface dialog) {
                            mResolvingError = false;
                        }
                    });

                    // Stays set until the dialog is cancelled or a resolution result comes back.
                    mResolvingError = true;
                }
            }
        }
    };

    private LocationListener mLocationListener = new LocationListener() {
        @Override public void onLocationChanged(Location location) {
            Logger.m(getLogTAG(), "onLocationChanged");
            Logger.d(getLogTAG(), "received: " + location.getLatitude() + ", " + location.getLongitude());

            MapFragment.this.onMyLocationChanged(location);
        }
    };

    /**
     * Once connected, asks for high-accuracy fixes every 5 s, never faster than every 1 s; without
     * a location permission a SecurityException is logged and no updates arrive.
     */
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override public void onConnected(Bundle bundle) {
            Logger.d(getLogTAG(), "Connected to Google Play Services.");
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
            } catch (SecurityException e) {
                Logger.i(getLogTAG(), e.getMessage());
            }
        }

        @Override public void onConnectionSuspended(int i) {
            Logger.d(getLogTAG(), "Disconnected from Google Play Services.");
        }
    };

    private GoogleMap.OnCameraMoveStartedListener mOnCameraMoveStartedListener = new GoogleMap.OnCameraMoveStartedListener() {
        @Override public void onCameraMoveStarted(int i) {
            Logger.d(getLogTAG(), String.format(Locale.UK, "onCameraMoveStarted(i: %d)", i));
        }
    };

    private GoogleMap.OnCameraMoveListener mOnCameraMoveListener = new GoogleMap.OnCameraMoveListener() {
        @Override public void onCameraMove() {
            Logger.d(getLogTAG(), "onCameraMove()");
            if (mMap == null) return;
            onCameraChangeLegacy(mMap.getCameraPosition());
        }
    };

    private GoogleMap.OnCameraMoveCanceledListener mOnCameraMoveCanceledListener = new GoogleMap.OnCameraMoveCanceledListener() {
        @Override public void onCameraMoveCanceled() {
            Logger.d(getLogTAG(), "onCameraMoveCanceled()");
        }
    };

    /**
     * When the user settles below the zoom threshold, animates back to the threshold at the same
     * target, for example zoom 10 goes back to 11.8; a target with latitude or longitude exactly 0
     * is not moved.
     */
    private GoogleMap.OnCameraIdleListener mOnCameraIdleListener = new GoogleMap.OnCameraIdleListener() {
        @Override public void onCameraIdle() {
            Logger.d(getLogTAG(), "onCameraIdle()");
            if (mMap == null) return;

            if (mMap.getCameraPosition().zoom < ZOOM_THRESHOLD) {
                final double lat = mMap.getCameraPosition().target.latitude;
                final double lng = mMap.getCameraPosition().target.longitude;

                if (lat != 0 && lng != 0) moveCameraTo((float) lat, (float) lng, ZOOM_THRESHOLD);
            } else {
                mLastCameraPosition = mMap.getCameraPosition();
            }

            // Clears the flag even when the idle follows a gesture rather than a moveCameraTo
            // animation.
            isCameraAnimating = false;
        }
    };

    /**
     * Called on every camera move; requests new gas stations when the visible area moved far enough.
     *
     * @param cameraPosition The current camera position (center, zoom, tilt).
     */
    private void onCameraChangeLegacy(CameraPosition cameraPosition) {
        Logger.m(getLogTAG(), "onCameraChange");

        if (mMap == null) return;

        mLastCameraPosition = mMap.getCameraPosition();

        try {
            // Snapshots the projection for background clustering and derives the visible extent in
            // degrees: bounds from (50.0, 8.0) to (50.2, 8.4) give a width of 0.4 and a height of
            // 0.2; on IllegalStateException the previous values stay.
            mProjection = mMap.getProjection();
            mNearLeft = mProjection.getVisibleRegion().nearLeft;
            LatLngBounds bounds = mProjection.getVisibleRegion().latLngBounds;
            mWidth = (float) (bounds.northeast.longitude - bounds.southwest.longitude);
            mHeight = (float) (bounds.northeast.latitude - bounds.southwest.latitude);
        } catch (IllegalStateException e) {
            Logger.e(getLogTAG(), e.getMessage());
        }

        boolean do_backend_call;

        // Below the threshold nothing is clustered or requested, since the idle listener will zoom
        // back in.
        if (mMap.getCameraPosition().zoom < ZOOM_THRESHOLD) return;

        Logger.d(getLogTAG(), "work in progress: " + mWorkInProgress);

        final boolean zoomLevelChanged = didZoomLevelChange(mMap.getCameraPosition().zoom);
        Logger.d(getLogTAG(), "zoom level changed: " + zoomLevelChanged);

        // Overlap in pixels depends only on zoom, so panning does not re-cluster while a zoom
        // change does, unless a request is running.
        if (zoomLevelChanged && !mWorkInProgress) {
            Logger.d(getLogTAG(), "starting cluster task");
            startClustering();
        }

        final LatLng newLatLng = mMap.getCameraPosition().target;
        final float dLat = Math.abs((float) (newLatLng.latitude - mLastCallPosition.latitude));
        final float dLng = Math.abs((float) (newLatLng.longitude - mLastCallPosition.longitude));

        // A request is due once the target has moved more than a third of the view: with a width
        // of 0.4, a longitude shift above about 0.133 degrees qualifies.
        do_backend_call = dLng > (mWidth / 3) || dLat > (mHeight / 3);

        Logger.d(getLogTAG(), "suchmethode: " + mSuchmethode);
        // FAVORITEN searches never fetch map areas from camera moves.
        if (mSuchmethode == null || mSuchmethode == SuchMethode.KARTE || mSuchmethode == SuchMethode.AKTUELLER_STANDORT || mSuchmethode == SuchMethode.FESTGELEGTER_ORT) {
            Logger.d(getLogTAG(), "update pending: " + mIsUpdatePending + ", work in progress: " + mWorkInProgress);
            Logger.d(getLogTAG(), "kartenausschnitt verschoben: " + do_backend_call);
            // update area to right place
            if (mIsUpdatePending && !mWorkInProgress) {
                mIsUpdatePending = false;
                mLastCallPosition = newLatLng;
                updateKartenausschnitt();
            } else if (do_backend_call || mFirstStart) {
                mFirstStart = false;

                Logger.d(getLogTAG(), "work in progress: " + mWorkInProgress);

                // While a request or clustering pass runs, the update is marked pending; if the
                // manager reports a backend call in progress, this move sends nothing and
                // mLastCallPosition stays old, so a later far-enough move tries again.
                if (mWorkInProgress || mClustering) {
                    mIsUpdatePending = true;
                } else {
                    Logger.d(getTag(), "backend call in progress: " + mActivity.getBackendCallInProgress());
                    if (!mActivity.getBackendCallInProgress()) {
                        mActivity.showLoadingIndicatorMap();
                        mWorkInProgress = true;
                        mLastCallPosition = newLatLng;
                        updateKartenausschnitt();
                    }
                }
            }
        }
    }

    /**
     * Reset in initMap and set once doInitialPositioning has moved the camera, so each view
     * positions itself only once.
     */
    private boolean initialPositioned = false;

    /**
     * Runs from the map-ready queue. The coordinates start at 0, so the last known position is
     * always tried first, then the geocoded fixed place, then the built-in fallback centre. It
     * jumps without animation and sets mIsUpdatePending so the resulting camera move requests the
     * area.
     */
    private void doInitialPositioning() {
        final CleverTankenManager activity = this.mActivity;

        if (this.initialPositioned || activity == null) return;

        float lat = 0;
        float lng = 0;

        if (closeToZero(lat) && closeToZero(lng)) {
            lat = activity.getLastKnownLat();
            lng = activity.getLastKnownLon();
        }

        if (closeToZero(lat) && closeToZero(lng) && activity.getSearchFilter().getFestgelegterOrt() != null) {
            Geocoder geocoder = new Geocoder(activity);

            try {
                List<Address> list = geocoder.getFromLocationName(activity.getSearchFilter().getFestgelegterOrt(), 1);
                if (list != null && list.size() > 0) {
                    lat = (float) list.get(0).getLatitude();
                    lng = (float) list.get(0).getLongitude();
                }
            } catch (IOException e) {
                if (e.getMessage() != null) Logger.e(getLogTAG(), e.getMessage());
            }
        }

        if (closeToZero(lat) && closeToZero(lng)) {
            lat = mZentrumLat;
            lng = mZentrumLon;
        }

        if (mMap != null) {
            LatLng latLng = new LatLng(lat, lng);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, mInitialZoom);
            mIsUpdatePending = true;
            mMap.moveCamera(update);
            this.initialPositioned = true;
        }
    }

    /**
     * Linear search matching each marker's tag with equals; returns null for a null station or
     * when no marker carries it.
     */
    private Marker findMarkerForTankstelle(final Tankstelle tankstelle) {
        if (tankstelle == null) return null;
        for (Marker marker : mMarkers) {
            if (tankstelle.equals(marker.getTag())) return marker;
        }
        return null;
    }

    /**
     * Runs the action synchronously when the map exists, otherwise queues it for
     * onMapReadyCallback.
     */
    protected void executeNowOrWhenMapReady(final Runnable action) {
        if (mMap != null) {
            action.run();
        } else {
            mExecuteOnMapReady.add(action);
        }
    }

    /**
     * mMap is already set when this runs, so queued actions that schedule more work run it at once
     * instead of adding to the list during the loop.
     */
    private void onMapReadyCallback() {
        if (mExecuteOnMapReady.size() > 0) {
            for (Runnable action : mExecuteOnMapReady) {
                action.run();
            }
            mExecuteOnMapReady.clear();
        }
    }

    /**
     * Stores each fix in the manager as floats, where reCenter, reload and current-location
     * centring read it; fixes arriving before the map exists are dropped.
     */
    private void onMyLocationChanged(Location location) {
        if (mMap == null || mActivity == null) return;
        mActivity.setLastKnownLat((float) location.getLatitude());
        mActivity.setLastKnownLon((float) location.getLongitude());
    }

    private void onCameraMovementStarted() {
        Logger.d(TAG, "onCameraMovementStarted()");
    }

    /**
     * After a programmatic move ends or is cancelled, re-clusters for the new view unless a
     * request is running.
     */
    private void onCameraMovementStopped(boolean finished) {
        Logger.d(TAG, "onCameraMovementFinished()");
        if (!mWorkInProgress) startClustering();
    }

    /**
     * Ignored while another programmatic animation runs; otherwise stops any running animation,
     * animates to the target and, on finish or cancel, clears the flag, forwards to the caller's
     * callback and then re-clusters.
     */
    private void moveCameraTo(final float lat, final float lng, final float zoomLevel, @Nullable final GoogleMap.CancelableCallback callback) {
        if (mMap != null & !isCameraAnimating) {
            Logger.d(TAG, String.format(Locale.ENGLISH, "Moving camera to %.4f, %.4f, %.2f", lat, lng, zoomLevel));
            isCameraAnimating = true;
            LatLng latLng = new LatLng(lat, lng);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
            mMap.stopAnimation();
            mMap.animateCamera(update, new GoogleMap.CancelableCallback() {
                @Override public void onFinish() {
                    isCameraAnimating = false;
                    if (callback != null) callback.onFinish();
                    onCameraMovementStopped(true);
                }

                @Override public void onCancel() {
                    isCameraAnimating = false;
                    if (callback != null) callback.onCancel();
                    onCameraMovementStopped(false);
                }
            });
            onCameraMovementStarted();
        } else {
            Logger.d(TAG, "Camera animation, not yet ready");
        }
    }

    private void moveCameraTo(final float lat, final float lng, final float zoomLevel) {
        moveCameraTo(lat, lng, zoomLevel, null);
    }

}
