package cz.quatano.android.oneapp.addon.drive.screen.app.map;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cz.quatano.android.oneapp.addon.drive.model.map.RideMapDetailData;
import cz.quatano.android.oneapp.addonlib.screen.BaseFragment;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;

/**
 * Card shown below the map inside a RideMapDetail parent. It keeps the last values given to
 * setData, so they can be applied again once its views exist.
 */
public abstract class BaseBottomCard extends BaseFragment {

    private boolean mActive = false;
    private RideMapDetailData mData;
    private RideMapFragment mMapFragment;
    private CarEntity mCarEntity;

    /**
     * Gets Ride map detail (the parent) of this BottomCard (if any).
     *
     * @return null if back stack (fragment transaction) hasn't been committed yet or there is no parent RideMapDetail
     */
    @Nullable
    protected RideMapDetail getRideMapDetail() {
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof RideMapDetail) {
            return ((RideMapDetail) parent);
        }
        return null;
    }

    /**
     * Uses current {@link RideMapDetail} (parent) fragment to show card below map
     *
     * @param card card to show
     */
    protected void showBottomCard(BaseBottomCard card) {
        RideMapDetail parent = getRideMapDetail();
        if (parent != null) {
            parent.showBottomCard(card);
        }
    }

    /**
     * All three values are stored first so onResume can apply them later. processData runs right
     * away only if the card is already resumed. Each call replaces all three values.
     */
    public final void setData(RideMapFragment mapFragment, RideMapDetailData data, CarEntity carEntity) {
        mData = data;
        mMapFragment = mapFragment;
        mCarEntity = carEntity;

        if (isResumed()) {
            processData(mapFragment, data, carEntity);
        }
    }

    /**
     * At time of setData(), fragment has not been resumed (views not ready). So let's trigger processData() by ourself once it gets visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs when at least one of the three values has been set, so processData must accept the
        // others being null.
        if (mData != null || mMapFragment != null || mCarEntity != null) {
            processData(mMapFragment, mData, mCarEntity);
        }
    }

    /**
     * Fills card views with data
     *
     * @param mapFragment Map fragment
     * @param data        Loaded data
     * @param car         Car entry
     */
    protected abstract void processData(RideMapFragment mapFragment, RideMapDetailData data, CarEntity car);

    public RideMapDetailData getData() {
        return mData;
    }

    public RideMapFragment getMapFragment() {
        return mMapFragment;
    }

    public CarEntity getCarEntity() {
        return mCarEntity;
    }

    /**
     * mActive only mirrors the onActive/onInactive calls. Subclasses that override these should
     * call super.
     */
    public void onActive() {
        mActive = true;
    }

    public void onInactive() {
        mActive = false;
    }

    public boolean isActive() {
        return mActive;
    }
}
