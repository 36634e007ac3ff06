/*
 * Adds a top map to the ride detail screen. On view creation it reuses a RideMapFragment already
 * in the child fragment manager or creates one in overview mode for this ride and its telemetry.
 * While resumed, content is laid out below the status bar. The cached map reference is dropped
 * with the view and looked up again on next use.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.map;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cz.quatano.android.oneapp.lib.R;

/**
 * Single ride detail screen that uses data loader for OVERVIEW mode
 */
public abstract class BaseRideMapDetail extends BaseRideDetail {

    private RideMapFragment mMapFragment;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looking the map up first lets a fragment restored by the child FragmentManager after
        // recreation be reused instead of adding a second one.
        mMapFragment = getMapFragment();
        if (mMapFragment == null) {
            // create default top map, may be overwritten from subclasses
            mMapFragment = new RideMapFragment();
            mMapFragment.setRideId(getRideId());
            mMapFragment.setMapOverviewMode(true);
            mMapFragment.setTelemetry(getTelemetry());
            getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, mMapFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showContentBelowStatusBar(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reverts the layout change made in onResume.
        showContentBelowStatusBar(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next view creation searches again rather than keeping a fragment tied to
        // the destroyed view.
        mMapFragment = null;
    }

    @Nullable
    protected RideMapFragment getMapFragment() {
        if (mMapFragment == null) {
            final Fragment fragment = getChildFragmentManager().findFragmentById(getMapContainerId());
            if (fragment != null && fragment instanceof RideMapFragment) {
                mMapFragment = (RideMapFragment) fragment;
            }
        }
        return mMapFragment;
    }

    @IdRes
    protected abstract int getMapContainerId();
}
