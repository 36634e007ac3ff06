/*
 * Hosts a RideDetailFragment in its R.id.container and serves as that child's host. loadCarData
 * passes the current car entity to the child, and the host callbacks onStartLoading and
 * onDataLoaded move the tab's loading status. mLastLoadingCarVin stops the tab from entering
 * LOADING again for a car it has already started loading. Fragments the child asks to open go onto
 * the back stack of the nearest ContainerScreen ancestor, not into this tab.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cz.quatano.android.oneapp.addon.drive.model.ErrorViewModel;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideItem;
import cz.quatano.android.oneapp.addon.drive.screen.app.ContainerScreen;
import cz.quatano.android.oneapp.addon.drive.screen.app.RideDetailFragment;
import cz.quatano.android.oneapp.addon.drive.ui.LoadingView;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.lib.R;

import java.util.List;

/**
 * Drive ride car specific tab in application
 */
public class RideCarTab extends BaseCarTab implements RideDetailFragment.RideDetailHost {

    /**
     * Last loading vin.
     */
    private String mLastLoadingCarVin;

    @Override
    protected void loadCarData() {
        // Null when the tab is not added or the child is not attached yet, and then the car is not
        // passed on.
        final RideDetailFragment fragment = getRideDetailFragment();
        if (fragment != null) {
            fragment.setData(this, mCarEntity, null);
        }
    }

    @Override
    protected ErrorViewModel getErrorViewModel() {
        return new ErrorViewModel(ContextCompat.getDrawable(getContext(), R.drawable.drive_no_drives),
                getString(R.string.drive_txt_error_drives_title), getString(R.string.drive_txt_error_drives_desc));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A child is added only when none is found, so a child restored after recreation is reused
        // and not replaced by a new instance.
        if (getRideDetailFragment() == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, new RideDetailFragment())
                    .commit();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Getter for container screen used for opening new fragments.
     *
     * @return container screen or null
     */
    @Nullable
    private AddonScreen getContainerScreen() {
        // Walks up the parent chain and stops at the first ContainerScreen, or returns null when
        // no ancestor is one.
        AddonScreen container = getParentScreen();
        while (container != null && !(container instanceof ContainerScreen)) {
            container = container.getParentScreen();
        }
        return container;
    }

    @Override
    public void onStartLoading() {
        // Only the NORMAL status can switch to LOADING. While LOADING or ERROR, this call changes
        // nothing.
        switch (getLoadingStatus()) {
            case NORMAL:
                // With a null last VIN, it records the car's VIN, or null when there is no car,
                // and shows loading. A later call with the same VIN, or with no car, does nothing.
                // A car with another VIN shows loading again.
                if (mLastLoadingCarVin == null || (mCarEntity != null && !mLastLoadingCarVin.equals(mCarEntity.vin))) {
                    mLastLoadingCarVin = mCarEntity != null ? mCarEntity.vin : null;
                    setLoadingStatus(LoadingView.STATUS.LOADING);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDataLoaded(@Nullable List<RideItem> children) {
        // A null or empty ride list shows ERROR, which uses the view model from getErrorViewModel.
        setLoadingStatus(children == null || children.isEmpty() ? LoadingView.STATUS.ERROR : LoadingView.STATUS.NORMAL);
    }

    @Override
    public void openFragment(Fragment fragment, String tag) {
        // When isTransactionSave is false, the request is dropped without opening anything.
        if (isTransactionSave()) {
            AddonScreen container = getContainerScreen();
            if(container != null) {
                // Replaces the content of R.id.activity_container and adds the change to the back
                // stack under the tag, so back returns to this tab. Without a container ancestor,
                // nothing opens.
                container.getChildFragmentManager().beginTransaction()
                        .replace(R.id.activity_container, fragment, tag)
                        .addToBackStack(tag)
                        .commit();
            }
        }
    }

    /**
     * Getter for ride detail fragment from internal container. This can be null if this tab is not added or the
     * fragment is not present.
     *
     * @return ride detail fragment
     */
    @Nullable
    private RideDetailFragment getRideDetailFragment() {
        if (isAdded()) {
            Fragment chart = getChildFragmentManager().findFragmentById(R.id.container);
            if (chart != null && chart instanceof RideDetailFragment) {
                return (RideDetailFragment) chart;
            }
        }
        return null;
    }

    @Nullable
    @Override
    protected String getGtmValueTab() {
        return "appmode_drive_ride_detail";
    }
}
