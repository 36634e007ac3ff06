/*
 * Shows venues of one point-of-interest category near the user's position, both in a vertical
 * pager and as numbered markers on a map with gestures turned off. onViewCreated reads the
 * parcelable argument, builds the Play services client, starts the MapView and binds the pager
 * adapter. onResume requests location permissions, and a grant leads to initServices, which
 * registers for network location updates. When the fused client or the LocationManager listener
 * reports a fix, a venue request starts if the list is empty and no request is pending. The result
 * fills mPoiItem.appMapPointModelList, which the adapter and the map markers share, and picking a
 * venue zooms to it, draws a route and swaps its marker for the end marker.
 */
package cz.quatano.android.oneapp.poi.screen.car.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.MapView;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.Polyline;
import com.google.android.m4b.maps.model.PolylineOptions;

import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarBaseActivity;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.lib.utils.ConnectionUtils;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;
import cz.quatano.android.oneapp.poi.Application;
import cz.quatano.android.oneapp.poi.adapter.CarVenueAdapter;
import cz.quatano.android.oneapp.poi.dialog.ShareDialog;
import cz.quatano.android.oneapp.poi.model.AppMainScreenModel;
import cz.quatano.android.oneapp.poi.model.AppMapPointModel;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.Venue;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.dto.FourSquareResponse;
import cz.quatano.android.oneapp.poi.model.entity.googlemaps.DirectionResponse;
import cz.quatano.android.oneapp.poi.service.FourSquareService;
import cz.quatano.android.oneapp.poi.service.GoogleMapService;
import cz.quatano.android.oneapp.poi.service.RetrofitServiceProvider;
import cz.quatano.android.oneapp.poi.util.BitmapUtils;
import cz.quatano.android.oneapp.poi.util.MapUtils;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CarDialogPoiMap extends AddonFullscreenDialog
		        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CarVenueAdapter.OnVenueClickListener,
		                   ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Key for the AppMainScreenModel parcelable that callers pass in. handleArguments reads it,
	 * and without it mPoiItem stays null.
	 */
	public static final String ARG_POI_ITEM = "poi_item";
	/**
	 * Key for the MapView's own state bundle, nested in the dialog's saved state.
	 * onSaveInstanceState writes it and initMap reads it back.
	 */
	private static final String BUNDLE_KEY_MAP_STATE = "key_bundle_map_state";
	/**
	 * Together with LOCATION_UPDATE_REFRESH_TIME, network updates are asked for at most every 10
	 * 000 ms and after at least 1 m of movement.
	 */
	private static final int LOCATION_UPDATE_MIN_DISTANCE_M = 1;
	/**
	 * Upper bound on venues requested in one query.
	 */
	private static final int VENUES_COUNT_LIMIT = 32;
	/**
	 * Number of leading venues, after sorting, that the automatic zoom fits together with the
	 * user's position.
	 */
	private static final int BOUNDING_BOX_POSITION_COUNT = 4;
	private static final long LOCATION_UPDATE_REFRESH_TIME = 10 * 1000;

	private View mLocationError;
	private View mConnectionError;
	private ProgressBar mRecyclerProgressBar;

	/**
	 * Four panels, only one of which is visible at a time; changeUiState switches between them.
	 */
	private enum UiState {
		PROGRESS, VENUES, LOCATION_ERROR, CONNECTION_ERROR
	}

	/**
	 * Model shared with the adapter through setModel. Location callbacks and venue loading change
	 * it in place: the current position, the venue list and the download state.
	 */
	private AppMainScreenModel mPoiItem = null;

	/**
	 * Sub layout of venue recycler view
	 */
	private View mVenueContent;

	/**
	 * Venue title element in recycler view
	 */
	private TextView mVenueRecyclerTitle;

	/**
	 * Recycler for venues
	 */
	private VerticalPagerBundle mVenuePager;

	private MapView mMapView;
	/**
	 * Null until onMapReady, so every method that draws on the map checks it first.
	 */
	private GoogleMap mMap;
	private GoogleApiClient mGoogleApiClient;
	private FourSquareService mFourSquareService;
	private GoogleMapService mGoogleMapService;
	/**
	 * Set only by initServices after permissions are granted, so onPause checks it for null before
	 * removing updates.
	 */
	private LocationManager mLocationManager;
	private CarVenueAdapter mAdapter;

	/**
	 * Stops a second venue request while one is pending. It is set before subscribing and cleared
	 * on success, on error and in onPause.
	 */
	private boolean mVenuesLoadingInProgress = false;

	/**
	 * Marker view itself
	 */
	private View mMarkerView;
	/**
	 * Shown when a venue is selected and hidden again when it is deselected.
	 */
	private View mNavigateButton;

	/**
	 * Cache for end marker bitmap. Bitmap does not change in whole adapter but it handles selection item.
	 */
	private Bitmap mEndMarkerBitmap;

	/**
	 * Actual markers displayed on map
	 */
	private List<Marker> mMapMarkers = new ArrayList<>();

	/**
	 * Subscription for venues
	 */
	private Subscription mVenuesSubscription;

	/**
	 * Subscription for the route to the selected venue
	 */
	private Subscription mRouteSubscription;

	/**
	 * Registered for network updates in initServices. Every fix replaces actualPosition; only a
	 * fix that arrives while the list is empty and nothing is loading starts a venue query, and
	 * later fixes just move the location dot.
	 */
	private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
	        mPoiItem.actualPosition = new LatLng(location.getLatitude(), location.getLongitude());
			updateMyLocation();

	        if(mPoiItem.appMapPointModelList.isEmpty() && ! mVenuesLoadingInProgress){
		        loadVenuesByPoiAndLocation(mPoiItem);
	        }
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

	/**
	 * Also inflates a marker template that is never attached. handleArguments tints it, and
	 * MapUtils.getMarkerBitmap renders it into numbered marker images.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.poi_car_tab_map, container, false);
		mMarkerView = inflater.inflate(R.layout.poi_car_map_marker, container, false);

		initViews(view);

		return view;
	}

	@Override
	protected
	@Nullable
	String getGtmValue() {
		return "carmode_poi_list";
	}

	/**
	 * Lets the adapter react to the dialog stopping.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mAdapter != null) {
			mAdapter.onFragmentStop();
		}
	}

	/**
	 * MapView needs lifecycle events forwarded to it, including low memory.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mMapView != null) {
			mMapView.onLowMemory();
		}
	}

	/**
	 * Cancels any pending route request so onRouteLoaded is not delivered after the views are
	 * destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		if (mRouteSubscription != null) {
			mRouteSubscription.unsubscribe();
		}
		mMarkerView = null;
	}

	/**
	 * Handles the permission request that onResume sends with request code 3719, and only while
	 * the dialog is resumed. If no result is a denial, services start and the client connects; any
	 * denial dismisses the dialog. An empty grantResults array also takes the granted path.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 3719) {
			if (isResumed()) {
				boolean interruption = false;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						interruption = true;
						break;
					}
				}
				if (!interruption) {
					initServices();
					if(mGoogleApiClient != null){
						mGoogleApiClient.connect();
					}
				} else {
					dismiss(Application.getInstance());
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * handleArguments runs first because the adapter built in initVenuesRecycler, and showVenues
	 * called from onMapReady, both read mPoiItem.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.poi_dialog_button_close).setOnClickListener(v -> dismiss(Application.getInstance())
		);

		handleArguments();
		initGoogleApi();
		initMap(savedInstanceState);
		initVenuesRecycler();
	}

	/**
	 * Creates the client only once; onPause just disconnects it, so it is reused when the
	 * permission grant reconnects it.
	 */
	private void initGoogleApi() {
		if(mGoogleApiClient == null){
			mGoogleApiClient = new GoogleApiClient.Builder(getContext()).addConnectionCallbacks(this).addOnConnectionFailedListener(
				this).addApi(LocationServices.API).build();
		}
	}

	/**
	 * If no position is known and the device is offline, the connection error shows straight away.
	 * Permissions are requested on every resume, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}

		if(mPoiItem.actualPosition == null && ! WhateverUtils.isConnected(Application.getInstance())){
			onLoadError(new UnknownHostException());
		}

		Application.getInstance()
					.requestPermissions(new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, null,
			            3719, this);
	}

	/**
	 * The map state goes into its own bundle. Any exception from the map view is swallowed so the
	 * dialog's own state is still saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mMapView != null) {
			try {
				Bundle mapViewSaveState = new Bundle();
				mMapView.onSaveInstanceState(mapViewSaveState);
				outState.putBundle(BUNDLE_KEY_MAP_STATE, mapViewSaveState);
			} catch (Exception ignored) {
			}
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Cancels the venue request and resets the loading flag so a fix after resume can start the
	 * query again. Removing location updates here is balanced by the permission path in onResume,
	 * which registers them again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}

		if(mGoogleApiClient != null){
			mGoogleApiClient.disconnect();
		}

		if(mVenuesSubscription != null) {
			mVenuesSubscription.unsubscribe();
			mVenuesLoadingInProgress = false;
		}

		if(mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

	/**
	 * The location-error button opens the system location settings only when an activity can
	 * handle that intent, and shows the progress panel first. The connection-error button
	 * dismisses the dialog.
	 */
	private void initViews(View view) {
		mVenueContent = view.findViewById(R.id.venues_scroll);
		mVenuePager = (VerticalPagerBundle) view.findViewById(R.id.poi_pager);
		mVenueRecyclerTitle = (TextView) view.findViewById(R.id.poi_recycler_title);
		mLocationError = view.findViewById(R.id.location_error_container);
        mLocationError.findViewById(R.id.poi_error_button).setOnClickListener(v -> {
	        Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        if(MiscUtils.isActivityIntentAvailable(CarDialogPoiMap.this.getContext(), gpsOptionsIntent)){
		        changeUiState(UiState.PROGRESS);
		        CarDialogPoiMap.this.startActivity(gpsOptionsIntent);
	        }
        });

		mRecyclerProgressBar = (ProgressBar) view.findViewById(R.id.poi_recycler_progress_bar);
		mConnectionError = view.findViewById(R.id.connection_error);
		mConnectionError.findViewById(R.id.btn_ok).setOnClickListener(v -> {
	        CarDialogPoiMap.this.dismiss(Application.getInstance());
        });

		mMapView = (MapView) view.findViewById(R.id.map);

		mNavigateButton = view.findViewById(R.id.poi_map_navigation_button);
		mNavigateButton.setOnClickListener(v -> onNavigationButtonClicked());
	}

	/**
	 * Reads the adapter's selected index and checks it against the venue list, so the -1 set on
	 * deselect does nothing. It then passes the venue's coordinates and the MirrorLink display
	 * state to the share chooser.
	 */
	private void onNavigationButtonClicked() {
		int selectedPos = mAdapter.getSelectedItemPosition();
		if(selectedPos >= 0 && selectedPos < mPoiItem.appMapPointModelList.size()){
			AppMapPointModel model = mPoiItem.appMapPointModelList.get(selectedPos);
			if(model != null){
				double lat = model.venue.getLocation().getLat();
				double lng = model.venue.getLocation().getLng();
				boolean isMirrorLinkAvailable = getActivity() != null && (getActivity() instanceof CarBaseActivity) && ((CarBaseActivity) getActivity()).isMirrorLinkDisplayConnected();
				ShareDialog.showChooser(getContext(), "", lat, lng, isMirrorLinkAvailable);
			}
		}
	}

	/**
	 * Restores the map view from the nested bundle when one exists; getMapAsync calls onMapReady
	 * later.
	 */
	private void initMap(Bundle savedInstanceState) {
		Bundle mapViewSavedInstanceState = savedInstanceState != null ? savedInstanceState.getBundle(BUNDLE_KEY_MAP_STATE) : null;
		mMapView.onCreate(mapViewSavedInstanceState);
		mMapView.getMapAsync(this);
	}

	/**
	 * Runs after permissions are granted. It fetches the service instances and the location
	 * manager, and only with fine location granted does it subscribe to network updates and read
	 * the passive provider's last fix. updateMyLocation runs even when there is no fix, so the
	 * location error can show while GPS is off.
	 */
	private void initServices() {
		mFourSquareService = RetrofitServiceProvider.getFourSquareServiceInstance();
		mGoogleMapService = RetrofitServiceProvider.getGoogleMapServiceInstance();
		mLocationManager = (LocationManager) getContext().getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
		int fineLocationGranted = ActivityCompat
			.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
		if(fineLocationGranted == PackageManager.PERMISSION_GRANTED) {
			// The passive provider's last fix can place the user before the first network update
			// arrives.
			Location lastLocation = mLocationManager.getLastKnownLocation( LocationManager.PASSIVE_PROVIDER);
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_REFRESH_TIME, LOCATION_UPDATE_MIN_DISTANCE_M, mLocationListener);
			if(lastLocation != null){
				mPoiItem.actualPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
			}
			updateMyLocation();
		}
	}

	/**
	 * The adapter holds the same mPoiItem, so in-place list changes followed by
	 * notifyDataSetChanged show up in the pager. Its clicks come back to onVenueClick.
	 */
	private void initVenuesRecycler() {
		mAdapter = new CarVenueAdapter(getChildFragmentManager(), this);
		mAdapter.setModel(mPoiItem);
		mVenuePager.setAdapter(mAdapter);
		mVenuePager.setPageTransformer(true, new CarHomeScreenPageTransformer());
	}

	/**
	 * Fetches directions off the main thread and handles the result on it. Each call replaces
	 * mRouteSubscription, which onDestroyView cancels, and errors show the connection-error panel.
	 */
	private void showRouteBetweenPoints(LatLng startPoint, LatLng endPoint) {
		String startPointString = MapUtils.convertLatLngToString(startPoint);
		String endPointString = MapUtils.convertLatLngToString(endPoint);
		mRouteSubscription = mGoogleMapService.getDirectionsForLatLng(startPointString, endPointString).subscribeOn(Schedulers.newThread()).observeOn(
			AndroidSchedulers.mainThread()).subscribe(this::onRouteLoaded,
		                                              throwable -> onLoadError(throwable)
			);
	}

	/**
	 * An empty route list leaves the map unchanged. Otherwise the first route's overview polyline
	 * is decoded, drawn in the category colour, and the camera fits its points.
	 */
	private void onRouteLoaded(DirectionResponse model) {
		List<DirectionResponse.Route> routeModels = model.getRoutes();
		if (routeModels.isEmpty()) {
			return;
		}
		DirectionResponse.Route routeModel = routeModels.get(0);
		List<LatLng> routePoints = MapUtils.decodePolylineToLatLngList(
			routeModel.getOverviewPolyline().getPoints());

		showPolyline(routePoints);

		MapUtils.zoomMapToPosition(mMap, routePoints, getContext());
	}

	/**
	 * Tints the numbered-marker template with the category's marker background. It also renders
	 * the end marker into a bitmap once, which every later selection reuses.
	 */
	private void handleArguments() {
		if (getArguments() != null && getArguments().containsKey(ARG_POI_ITEM)) {
			mPoiItem = getArguments().getParcelable(ARG_POI_ITEM);

			mMarkerView.findViewById(R.id.poi_marker_position_text)
			           .setBackgroundResource(mPoiItem.mMarkerResId);

			View endMarker = LayoutInflater.from(getContext())
										  .inflate(R.layout.poi_car_map_marker, null, false);
			endMarker.findViewById(R.id.poi_marker_position_text)
			         .setBackgroundResource(mPoiItem.mEndMarkerResId);
			mEndMarkerBitmap = BitmapUtils.loadBitmapFromView(endMarker);

			updateRecyclerTitle();
		}
	}

	/**
	 * With no known position, the location error shows only when GPS is off; otherwise the panel
	 * stays as it is. With a position and a ready map, the location dot turns on and its built-in
	 * button stays hidden.
	 */
	@SuppressLint("MissingPermission")
	private void updateMyLocation() {
		if (mPoiItem == null || mPoiItem.actualPosition == null) {
			if(! ConnectionUtils.isGpsOn(getContext())) {
				changeUiState(UiState.LOCATION_ERROR);
			}
		} else {
			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
			}
		}
	}

	/**
	 * Appends the venue count to the category title; for example, 12 venues turn "Parking" into
	 * "Parking (12)". A null or empty list shows the bare title.
	 */
	private void updateRecyclerTitle() {
		if (mPoiItem != null) {
			int venuesCount = mPoiItem.appMapPointModelList != null ? mPoiItem.appMapPointModelList.size() : 0;

			String title = getString(mPoiItem.titleResid);
			title = venuesCount > 0 ? TextUtils.concat(title, " (", Integer.toString(venuesCount), ")").toString() : title;

			mVenueRecyclerTitle.setText(title);
		}
	}

	/**
	 * Expects actualPosition to be set. Latitude 50.08 and longitude 14.42 become "50.08,14.42",
	 * which is queried with the category id and a limit of 32; when offline, it goes straight to
	 * the error panel without a request.
	 */
	private void loadVenuesByPoiAndLocation(AppMainScreenModel model) {
		if(WhateverUtils.isConnected(Application.getInstance())) {
			String latLngString =
				model.actualPosition.latitude + "," +
				model.actualPosition.longitude;
			mVenuesLoadingInProgress = true;
			mVenuesSubscription = mFourSquareService.getVenues(model.categoryId, latLngString,
			                                                   VENUES_COUNT_LIMIT).subscribeOn(Schedulers.newThread()).observeOn(
				AndroidSchedulers.mainThread()).subscribe(this::onVenuesLoaded,
			                                              throwable -> onLoadError(throwable));
		} else {
			onLoadError(new UnknownHostException());
		}
	}

	/**
	 * Shared by venue and route failures; it clears the loading flag so a later location fix can
	 * retry.
	 */
	private void onLoadError(Throwable throwable) {
		mVenuesLoadingInProgress = false;
		changeUiState(UiState.CONNECTION_ERROR);
	}

	/**
	 * Sorts venues by Venue's natural order and refills the same list object the adapter holds,
	 * numbering from 1 to match the marker labels. It then refreshes the pager and the map.
	 */
	private void onVenuesLoaded(FourSquareResponse model) {
		mVenuesLoadingInProgress = false;
		List<Venue> venues = model.getResponse().getVenues();
		Collections.sort(venues);
		mPoiItem.appMapPointModelList.clear();
		int orderIndex = 1;
		for (Venue venue : venues) {
			mPoiItem.appMapPointModelList.add(new AppMapPointModel(venue, orderIndex++));
		}

		mPoiItem.downloadState = AppMainScreenModel.DownloadState.Downloaded;
		mAdapter.notifyDataSetChanged();
		showVenues(); // update map
	}

	/**
	 * Called after loading, from onMapReady and on every venue click. An empty list leaves the
	 * panels and map alone and refreshes only the title; otherwise it redraws the markers and
	 * zooms to the user plus the first four venues.
	 */
	private void showVenues() {
		if (! mPoiItem.appMapPointModelList.isEmpty()) {
			changeUiState(UiState.VENUES);
			mAdapter.notifyDataSetChanged();
			updateMarkers();
			zoomToBoundingBox(BOUNDING_BOX_POSITION_COUNT);
		}

		updateRecyclerTitle();
	}

	/**
	 * Zooms display to bounding new calculated from box your location and few venues.
	 *
	 * @param venuesPositionsCount count of first venues in list which you want to put into calculations.
	 *
	 * @see {@link #updateMarkers}
	 */
	private void zoomToBoundingBox(int venuesPositionsCount) {
		// For example, with a known position and 10 venues, five points are fitted: the user and
		// venues one to four. Without a position, only the four venues are fitted.
		if (mMap != null) {
			List<LatLng> venuesLocations = new ArrayList<>();
			if (mPoiItem.actualPosition != null) {
				venuesLocations.add(mPoiItem.actualPosition);
			}
			int addedCount = 0;
			for (AppMapPointModel appMapPointModel : mPoiItem.appMapPointModelList) {
				if (addedCount >= venuesPositionsCount) {
					break;
				}
				addedCount++;
				Venue.Location loc = appMapPointModel.venue.getLocation();
				venuesLocations.add(new LatLng(loc.getLat(), loc.getLng()));
			}

			MapUtils.zoomMapToPosition(mMap, venuesLocations, getContext());
		}
	}

	/**
	 * mMap.clear also removes any route polyline and end marker. Each venue gets a numbered marker
	 * tagged with its zero-based list index, so mMapMarkers and the venue list share the same
	 * indexing.
	 */
	private void updateMarkers() {
		if (mMap != null) {
			mMap.clear();
			mMapMarkers.clear();
			int counter = 1;
			for (AppMapPointModel appMapPointModel : mPoiItem.appMapPointModelList) {
				// Replaces the listener set in onMapReady, which swallowed every click, with one
				// that selects the tapped venue.
				mMap.setOnMarkerClickListener(marker -> onMarkerClick(marker));

				Bitmap markerBitmap = MapUtils.getMarkerBitmap(counter, mMarkerView);
				Marker marker = MapUtils.showMarker(mMap, markerBitmap, MapUtils.location2LatLng(
					appMapPointModel.venue.getLocation()));
				marker.setTag(counter - 1);
				mMapMarkers.add(marker);
				++counter;
			}
		}
	}

	/**
	 * An Integer tag is read as a list position and selected the same way as a pager click with
	 * selected=false. Returning true consumes the tap; markers with no Integer tag, such as the
	 * end marker, return false.
	 */
	private boolean onMarkerClick(Marker marker) {
		Object tag = marker.getTag();
		if(tag != null) {
			if (tag instanceof Integer) {
				int selectedPosition = (int) tag;
				onVenueClick(selectedPosition,
				             mPoiItem.appMapPointModelList.get(selectedPosition), false);
				mAdapter.setSelectedItemPosition(selectedPosition);
				return true;
			}
		}
		return false;
	}

	/**
	 * Connects the points in their given order with a line in the category colour.
	 */
	private Polyline showPolyline(List<LatLng> points) {
		PolylineOptions polylineOptions = new PolylineOptions().color(ContextCompat.getColor(getContext(), mPoiItem.mColorResId));
		for (LatLng point : points) {
			polylineOptions.add(point);
		}

		return mMap.addPolyline(polylineOptions);
	}

	/**
	 * Gestures and the map toolbar are turned off, and marker taps are consumed until
	 * updateMarkers installs its own listener. The padding from dimension resources insets the
	 * area that camera fits use. showVenues draws any venues already in the model.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.getUiSettings().setAllGesturesEnabled(false);
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.setOnMarkerClickListener(marker -> {
			return true;
		});

		mMap.setPadding(getResources().getDimensionPixelOffset(R.dimen.car_poi_map_left_padding), getResources().getDimensionPixelOffset(
			R.dimen.car_poi_map_top_padding), getResources().getDimensionPixelOffset(R.dimen.car_poi_map_right_padding),
		                getResources().getDimensionPixelOffset(R.dimen.car_poi_map_bottom_padding));

		showVenues();
	}

	/**
	 * A last fused location is handled like a fix from mLocationListener. A SecurityException from
	 * the fused API dismisses the dialog.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		try{
			Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(
				mGoogleApiClient);
			if(lastLocation != null) {
				mPoiItem.actualPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
				updateMyLocation();
				if(mPoiItem.appMapPointModelList.isEmpty() && ! mVenuesLoadingInProgress){
					loadVenuesByPoiAndLocation(mPoiItem);
				}
			}
		} catch(SecurityException ignored){
			dismiss(Application.getInstance());
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	/**
	 * showVenues runs first, which redraws every numbered marker and clears the previous route and
	 * end marker. selected=false selects the venue, zooms to user and venue, requests the route
	 * and swaps its marker for the end marker; selected=true clears the selection to -1.
	 */
	@Override
	public void onVenueClick(int position, AppMapPointModel model, boolean selected) {
		if (mMap != null) {
			showVenues();
		}

		if ( ! selected) {
			mAdapter.setSelectedItemPosition(position);
			mNavigateButton.setVisibility(View.VISIBLE);
			if (mMap == null) {
				return;
			}
			List<LatLng> selectedPositionVenueList = new ArrayList<>();
			LatLng myPositionLatLng = mPoiItem.actualPosition;
			Venue.Location selectedVenueLocation = model.venue.getLocation();
			LatLng selectedVenuePosition = new LatLng(selectedVenueLocation.getLat(),
			                                          selectedVenueLocation.getLng());
			selectedPositionVenueList.add(myPositionLatLng);
			selectedPositionVenueList.add(selectedVenuePosition);
			MapUtils.zoomMapToPosition(mMap, selectedPositionVenueList, getContext());
			showRouteBetweenPoints(myPositionLatLng, selectedVenuePosition);

			// showVenues has just rebuilt mMapMarkers, so this index still matches the venue's
			// list position.
			Marker beforeSelectedMarker = mMapMarkers.get(position);

			mMapMarkers.remove(position);
			beforeSelectedMarker.remove();

			// The anchor (0.5, 0.86) is centred horizontally and 86% of the way down the bitmap,
			// so that point sits on the venue's location.
			mMap.addMarker(new MarkerOptions()
				               .position(MapUtils.location2LatLng(model.venue.getLocation()))
				               .icon(BitmapDescriptorFactory.fromBitmap(
					               mEndMarkerBitmap))
				               .anchor(0.5F, 0.86F));
		} else {
			mAdapter.setSelectedItemPosition(-1);
			mNavigateButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes exactly one of the four panels visible and hides the other three.
	 */
	private void changeUiState(UiState uiState) {
		mVenueContent.setVisibility(uiState == UiState.VENUES ? View.VISIBLE : View.GONE );
		mRecyclerProgressBar.setVisibility(uiState == UiState.PROGRESS ? View.VISIBLE : View.GONE);
		mLocationError.setVisibility(uiState == UiState.LOCATION_ERROR ? View.VISIBLE : View.GONE);
		mConnectionError.setVisibility(uiState == UiState.CONNECTION_ERROR ? View.VISIBLE : View.GONE);
	}
}
