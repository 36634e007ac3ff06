/*
 * Shows a ride's items in a MapCoordinatorLayout list alongside a RideMapFragment. Callers drive
 * loading through setData, which stores the host and restarts the loader with the car and optional
 * ride id. onCreateLoader tells the host that loading started and builds a RideLoader.
 * onLoadFinished fills the adapter, points the map at the loaded ride, turns overview mode off
 * while that ride is active, and then passes the items to the host.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.adapter.BaseRideAdapter;
import cz.quatano.android.oneapp.addon.drive.loader.RideLoader;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideItem;
import cz.quatano.android.oneapp.addon.drive.screen.app.map.RideMapFragment;
import cz.quatano.android.oneapp.addon.drive.ui.MapCoordinatorLayout;
import cz.quatano.android.oneapp.addonlib.screen.BaseFragment;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class RideDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<RideItem>> {

    protected static final int RECYCLER_DATA_LOADER = 1;
    protected static final String LOADER_ARG_CAR = "car";
    protected static final String LOADER_ARG_RIDE_ID = "rideId";
    /**
     * This is set only in setData, and onCreateLoader dereferences it directly, so setData must
     * run before the loader is created. The weak reference does not keep the host alive.
     */
    protected WeakReference<RideDetailHost> mDetailHost;
    protected MapCoordinatorLayout mRecyclerLayout;
    protected BaseRideAdapter mAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drive_app_screen_ride, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerLayout = (MapCoordinatorLayout) view.findViewById(R.id.layout_map_coordinator);
        // createAdapter can be overridden by subclasses to supply a different adapter.
        mAdapter = createAdapter();
        mRecyclerLayout.setAdapter(mAdapter);
        // A map is added only when the container is empty, so a map restored with the fragment is
        // reused. A new map starts in overview mode.
        if (getMapFragment() == null) {
            RideMapFragment map = new RideMapFragment();
            map.setMapOverviewMode(true);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.mapContainer, map)
                    .commit();
        }
    }

    @Nullable
    private RideMapFragment getMapFragment() {
        // This returns null when the fragment is not attached or when the container holds some
        // other fragment type.
        if (isAdded()) {
            Fragment fragment;
            if ((fragment = getChildFragmentManager().findFragmentById(R.id.mapContainer)) != null
                    && fragment instanceof RideMapFragment) {
                return (RideMapFragment) fragment;
            }
        }
        return null;
    }

    protected  BaseRideAdapter createAdapter() {
        return new BaseRideAdapter();
    }

    @Override
    public Loader<List<RideItem>> onCreateLoader(int id, Bundle args) {
        RideDetailHost host = mDetailHost.get();
        if (host != null) {
            host.onStartLoading();
        }
        // When no ride id was supplied, null is passed to RideLoader.
        return new RideLoader(getContext(), mDetailHost.get(),
                (CarEntity) args.getParcelable(LOADER_ARG_CAR), args.containsKey(LOADER_ARG_RIDE_ID) ? args.getLong(LOADER_ARG_RIDE_ID): null);
    }

    @Override
    public void onLoadFinished(Loader<List<RideItem>> loader, List<RideItem> data) {
        // The adapter is still null if the data arrives before onViewCreated.
        if (mAdapter != null) {
            mAdapter.setItems(data);
        }
        if (loader instanceof RideLoader) {
            RideLoader rideLoader = (RideLoader) loader;
            Long rideId = rideLoader.getRideId();
            // The map changes only when the loader reports a ride id. Overview mode stays on
            // unless that ride is active.
            if (rideId != null) {
                Bundle arguments = new Bundle();
                arguments.putLong(LOADER_ARG_RIDE_ID, rideId);
                RideMapFragment map = getMapFragment();
                if (map != null) {
                    map.setRideId(rideId);
                    map.setMapOverviewMode(!rideLoader.isRideActive());
                }
            }
        }
        // The host is notified last, after the adapter and map already reflect the new data.
        RideDetailHost host = mDetailHost.get();
        if (host != null) {
            host.onDataLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<RideItem>> loader) {

    }

    @Override
    @Nullable
    protected String getGtmValue() {
        return null;
    }

    public void setData(@NonNull RideDetailHost detailHost, @NonNull CarEntity car, @Nullable Long rideId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(LOADER_ARG_CAR, car);
        if (rideId != null) {
            bundle.putLong(LOADER_ARG_RIDE_ID, rideId);
        }
        mDetailHost = new WeakReference<>(detailHost);
        // restartLoader replaces any existing loader with this id, and forceLoad starts loading at
        // once rather than waiting.
        getLoaderManager().restartLoader(RECYCLER_DATA_LOADER, bundle, this).forceLoad();
    }

    /**
     * Implemented by the fragment's owner. It is told before a load begins, receives the loaded
     * items afterwards, and is also handed to RideLoader.
     */
    public interface RideDetailHost {

        void onStartLoading();

        void onDataLoaded(@Nullable List<RideItem> items);

        void startActivity(Intent in);

        void openFragment(Fragment fragment, String title);
    }
}
