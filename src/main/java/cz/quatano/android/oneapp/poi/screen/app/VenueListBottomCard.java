/*
 * A bottom card that lists venues near the user's position and draws numbered markers for them on
 * the map screen's map. When the card becomes active it asks the map screen for the map and for
 * location updates. Each location fix may start a venue request with that position. The result
 * fills the shared model's point list, and the card then zooms the map, redraws the markers and
 * shows the list. onMapReady redraws points already cached in the model without a new request. The
 * model is shared with the adapter and passed on to the detail card through argument bundles.
 */
package cz.quatano.android.oneapp.poi.screen.app;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;

import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.adapter.AppVenueAdapter;
import cz.quatano.android.oneapp.poi.model.AppMainScreenModel;
import cz.quatano.android.oneapp.poi.model.AppMapPointModel;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.Venue;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.dto.FourSquareResponse;
import cz.quatano.android.oneapp.poi.service.FourSquareService;
import cz.quatano.android.oneapp.poi.service.RetrofitServiceProvider;
import cz.quatano.android.oneapp.poi.util.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VenueListBottomCard extends BaseBottomCard implements OnMapReadyCallback,
        GoogleMap.OnMyLocationChangeListener, AppVenueAdapter.OnVenueClickListener {
    /**
     * Used three ways: the delay before the unknown-location message in onActive, the minimum gap
     * between requests in onMyLocationChange and loadPoi, and the Rx timeout on each request.
     */
    private static final int LOAD_POI_TIMEOUT = 8000; // 8s
    /**
     * Passed as the result limit to getVenues.
     */
    private static final int VENUES_COUNT_LIMIT = 30;

    /**
     * Minimum movement in metres, as measured by Location.distanceBetween, that isDistanceReload
     * treats as a new position.
     */
    private static final float DISTANCE_RELOAD_M = 15.0f;

    private TextView mTitle;
    private ProgressBar mProgress;
    private TextView mEmptyText;
    private RecyclerView mRecycler;
    // wrapper view
    private View mMarkerView;

    private AppVenueAdapter mAdapter;
    private Handler mUiHandler;
    private FourSquareService mFourSquareService;
    /**
     * The running venue request; it is unsubscribed when a newer request starts or when the card
     * goes inactive.
     */
    private Subscription mFourSquareSubscription;
    /**
     * Time in milliseconds when the last request was issued; 0 means none, so the first throttle
     * check passes.
     */
    private long mLastLoadPoiCallTimestamp;
    /**
     * Set in onMapReady and cleared in onInactive; the marker and zoom methods do nothing while it
     * is null.
     */
    private GoogleMap mMap;

    /**
     * Model
     */
    private AppMainScreenModel mAppMainScreenModel;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poi_app_bottom_card_venue_list, container, false);

        // Set card height dynamically
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The card takes half the display height; for example, a 1920 px tall display gives a 960
        // px card.
        if (params != null) {
            params.height = getResources().getDisplayMetrics().heightPixels / 2;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDisplayMetrics().heightPixels / 2);
        }
        view.setLayoutParams(params);

        // Inflated without being attached, as the template that MapUtils.getMarkerBitmap renders
        // into each numbered marker.
        mMarkerView = inflater.inflate(R.layout.poi_app_map_marker, container, false);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // mAdapter is created in init, called from onViewCreated, so this relies on the view
        // having been created.
        mAdapter.onFragmentStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The show methods null-check these views, so callbacks that arrive after the view is gone
        // skip the UI work.
        mProgress = null;
        mEmptyText = null;
        mTitle = null;
        mRecycler = null;
        mMarkerView = null;

        // onDestroy calls onInactive as well; on the second call the subscription is already null,
        // so it is not unsubscribed again.
        onInactive();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onInactive();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mEmptyText = (TextView) view.findViewById(R.id.empty);
        mTitle = (TextView) view.findViewById(R.id.title);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);

        mFourSquareService = RetrofitServiceProvider.getFourSquareServiceInstance();

        init();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Writes the model back under the key that init reads, so a recreated card restores the
        // same model.
        getArguments().putParcelable(MapScreen.BUNDLE_APP_MAIN_SCREEN_MODEL, mAppMainScreenModel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending unknown-location message posted by onActive.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    private void init() {
        // Created on the thread that runs onViewCreated, so delayed callbacks run there.
        mUiHandler = new Handler();

        final Bundle args = getArguments();

        if (args != null && args.containsKey(MapScreen.BUNDLE_APP_MAIN_SCREEN_MODEL)) {
            mAppMainScreenModel = args.getParcelable(MapScreen.BUNDLE_APP_MAIN_SCREEN_MODEL);
        }

        if (mAppMainScreenModel != null) {
            mTitle.setText(mAppMainScreenModel.titleResid);

            // The progress bar starts visible; onActive treats that visibility as a sign that no
            // result has been shown yet.
            showProgress();

            View positionText = mMarkerView.findViewById(R.id.poi_marker_position_text);
            positionText.setBackgroundResource(mAppMainScreenModel.mMarkerResId);
        }

        mAdapter = new AppVenueAdapter(getContext(), this);
        // The adapter shares this model, so changes to the point list appear after
        // notifyDataSetChanged.
        mAdapter.setAppMainScreenModel(mAppMainScreenModel);

        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(mAdapter);
    }

    private void showProgress() {
        // Each show method clears pending callbacks first, so a late unknown-location message
        // cannot overwrite a newer state.
        mUiHandler.removeCallbacksAndMessages(null);

        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }

        if (mEmptyText != null) {
            mEmptyText.setVisibility(View.GONE);
        }

        if (mRecycler != null) {
            mRecycler.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        mUiHandler.removeCallbacksAndMessages(null);

        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }

        if (mEmptyText != null) {
            // The empty text comes from the model's resource id; without a model it is blank.
            if (mAppMainScreenModel != null) {
                mEmptyText.setText(mAppMainScreenModel.mEmptyTextResId);
            } else {
                mEmptyText.setText(null);
            }
            mEmptyText.setVisibility(View.VISIBLE);
        }

        if (mRecycler != null) {
            mRecycler.setVisibility(View.GONE);
        }
    }

    private void showData() {
        mUiHandler.removeCallbacksAndMessages(null);

        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }

        if (mEmptyText != null) {
            mEmptyText.setVisibility(View.GONE);
        }

        if (mRecycler != null) {
            mRecycler.setVisibility(View.VISIBLE);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActive() {
        super.onActive();

        final MapScreen mapScreen = getMapScreen();
        if (mapScreen != null) {
            // If no result is shown yet, the unknown-location message appears after 8 s.
            // onMyLocationChange removes this callback first, so any location fix cancels it.
            if (mProgress.getVisibility() == View.VISIBLE) {
                // Unknown actual position - Show error
                mUiHandler.postDelayed(() -> {
                    showEmpty();
                    mEmptyText.setText(R.string.poi_unknown_location);
                }, LOAD_POI_TIMEOUT);
            }

            // onMapReady, reached through getMapAsync, redraws any cached points, and the listener
            // then drives new requests.
            mapScreen.getMapAsync(this);
            mapScreen.addOnMyLocationChangeListener(this);
        }
    }

    @Override
    public void onInactive() {
        super.onInactive();

        mMap = null;

        final MapScreen mapScreen = getMapScreen();
        if (mapScreen != null) {
            mapScreen.releaseMyLocationChangeListener(this);
        }

        // Only when a request was still running are the position and timestamp reset. This makes
        // the next location fix reload at once instead of waiting out the throttle or the distance
        // check.
        if (mFourSquareSubscription != null) {
            if (!mFourSquareSubscription.isUnsubscribed()) {
                mFourSquareSubscription.unsubscribe();
                if (mAppMainScreenModel != null) {
                    mAppMainScreenModel.actualPosition = null;
                }
                mLastLoadPoiCallTimestamp = 0;
            }
            mFourSquareSubscription = null;
        }
    }

    /**
     * Called when actual position is changed
     *
     * @param location actual position
     */
    @Override
    public void onMyLocationChange(final Location location) {
        // Any location fix cancels the pending unknown-location message.
        mUiHandler.removeCallbacksAndMessages(null);

        // Check if actual position is changed
        if (mAppMainScreenModel != null
                && System.currentTimeMillis() - mLastLoadPoiCallTimestamp >= LOAD_POI_TIMEOUT
                && (mAppMainScreenModel.actualPosition == null
                || mAppMainScreenModel.downloadState == AppMainScreenModel.DownloadState.Error
                || isDistanceReload(location, mAppMainScreenModel.actualPosition))) {
            mAppMainScreenModel.actualPosition = new LatLng(location.getLatitude(), location.getLongitude());

            // Progress is shown only while the list is hidden; a refresh keeps the old list
            // visible until new data arrives.
            if (mRecycler != null && mRecycler.getVisibility() != View.VISIBLE) {
                showProgress();
            }

            loadPoi(mAppMainScreenModel.actualPosition);
        }
    }

    private boolean isDistanceReload(Location location, LatLng latLng) {
        float[] out = new float[1];
        // distanceBetween writes the distance in metres into out[0].
        Location.distanceBetween(latLng.latitude, latLng.longitude,
                location.getLatitude(), location.getLongitude(), out);
        return out[0] >= DISTANCE_RELOAD_M;
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        mMap = map;
        // Removes markers left on the shared map before the cached points are redrawn.
        mMap.clear();
        loadPoi(null);
    }

    private void loadPoi(@Nullable LatLng latLng) {
        // LOAD_POI_TIMEOUT also throttles requests here. Within 8 s of the last issued request,
        // a call with a position returns early; the null call from onMapReady only redraws
        // cached points and is not throttled. The timestamp starts at 0, so the first call always passes.
        if (latLng != null && System.currentTimeMillis() - mLastLoadPoiCallTimestamp < LOAD_POI_TIMEOUT) {
            return;
        }

        if (latLng != null) {
            // Cancels the older request so its result cannot overwrite the newer one.
            if (mFourSquareSubscription != null) {
                mFourSquareSubscription.unsubscribe();
                mFourSquareSubscription = null;
            }

            // The position goes out as "lat,lng", for example 50.08 and 14.42 give "50.08,14.42".
            String ll = latLng.latitude + "," + latLng.longitude;

            // The request runs on a new thread and is observed on the main thread. It fails if
            // nothing arrives within 8 s, and failures go to onLoadError.
            mFourSquareSubscription = mFourSquareService.getVenues(mAppMainScreenModel.categoryId, ll, VENUES_COUNT_LIMIT)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .timeout(LOAD_POI_TIMEOUT, TimeUnit.MILLISECONDS)
                    .subscribe(response -> onVenuesLoaded(response), e -> onLoadError(e));

            // The timestamp marks when the request was issued, not when it completes.
            mLastLoadPoiCallTimestamp = System.currentTimeMillis();

            // Set state to downloading
            if (mAppMainScreenModel.state == AppMainScreenModel.State.ShowListState) {
                mAppMainScreenModel.downloadState = AppMainScreenModel.DownloadState.Downloading;
            }

        } else if (mAppMainScreenModel.appMapPointModelList != null
                && !mAppMainScreenModel.appMapPointModelList.isEmpty()) {
            zoomToPoints();
            updateMarkers();
            showData();
        }
    }

    private void onVenuesLoaded(FourSquareResponse response) {
        // Replaces the previous points. After sorting by Venue's own ordering, the points are
        // numbered from 1 in that order, matching the numbers drawn on the markers.
        mAppMainScreenModel.appMapPointModelList.clear();

        final List<Venue> venues = response.getResponse().getVenues();

        //noinspection unchecked
        Collections.sort(venues);

        int i = 1;
        for (Venue venue : venues) {
            mAppMainScreenModel.appMapPointModelList.add(new AppMapPointModel(venue, i));
            i++;
        }

        if (mAppMainScreenModel.state == AppMainScreenModel.State.ShowListState) {
            mAppMainScreenModel.downloadState = AppMainScreenModel.DownloadState.Downloaded;
            mAdapter.notifyDataSetChanged();
        }

        zoomToPoints();
        updateMarkers();
        showData();
    }

    private void onLoadError(Throwable e) {
        // Outside ShowListState an error leaves the state and the views unchanged.
        if (mAppMainScreenModel.state == AppMainScreenModel.State.ShowListState) {
            ThreadUtils.runOnMainThread(() -> {
                mAppMainScreenModel.downloadState = AppMainScreenModel.DownloadState.Error;
                showEmpty();
            }, null);
        }
    }

    private void updateMarkers() {
        if (mMap != null) {
            mMap.clear();
            int i = 1;
            // Create markers for POIs
            for (AppMapPointModel pointModel : mAppMainScreenModel.appMapPointModelList) {
                // The click listener is set inside the loop, so an empty list installs none.
                mMap.setOnMarkerClickListener(marker -> onMarkerClick(marker));

                final Bitmap markerBitmap = MapUtils.getMarkerBitmap(i, mMarkerView);
                final Marker marker = MapUtils.showMarker(mMap, markerBitmap,
                        MapUtils.location2LatLng(pointModel.venue.getLocation()));

                // The tag is the zero-based list index; the marker drawn with 1 has tag 0, which
                // onMarkerClick uses to read appMapPointModelList.
                marker.setTag(i - 1);

                i++;
            }
        }
    }

    private void zoomToPoints() {
        if (mMap != null) {
            // The user's position and every venue are included, so the zoom frames both.
            List<LatLng> pointModels = new ArrayList<>();

            // Include user's position
            if (mAppMainScreenModel.actualPosition != null) {
                pointModels.add(mAppMainScreenModel.actualPosition);
            }

            // Include POI positions
            for (AppMapPointModel pointModel : mAppMainScreenModel.appMapPointModelList) {
                Venue.Location loc = pointModel.venue.getLocation();
                pointModels.add(new LatLng(loc.getLat(), loc.getLng()));
            }

            MapUtils.zoomMapToPosition(mMap, pointModels, getContext());
        }
    }

    private boolean onMarkerClick(final Marker marker) {
        final Object tag = marker.getTag();
        // Returning true consumes the click; markers without an Integer tag return false and get
        // the map's default handling.
        if (tag != null && tag instanceof Integer) {
            int index = (int) tag;
            onVenueClick(index, mAppMainScreenModel.appMapPointModelList.get(index));
            return true;
        }
        return false;
    }

    @Override
    public void onVenueClick(final int position, final AppMapPointModel model) {
        final MapScreen mapScreen = getMapScreen();
        if (mapScreen != null) {
            final Bundle args = new Bundle();
            // The detail card receives the same model and the venue's index and reads the venue
            // from the model's list.
            args.putParcelable(MapScreen.BUNDLE_APP_MAIN_SCREEN_MODEL, mAppMainScreenModel);
            args.putInt(VenueDetailBottomCard.VENUE_POSITION, position);

            final BaseBottomCard detail = (BaseBottomCard) Fragment.instantiate(getContext(),
                    VenueDetailBottomCard.class.getName(), args);

            mapScreen.showBottomCard(detail);
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "appmode_poi_list";
    }
}
