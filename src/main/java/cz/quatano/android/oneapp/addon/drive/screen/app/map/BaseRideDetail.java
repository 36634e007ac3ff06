/*
 * Base for single-ride screens that load ride data through a LoaderManager loader and listen to
 * RideStatusBus. While resumed, the screen holds a bus subscription and an initialised loader.
 * Both the loaded data and each status event feed tryToKickOffUserIfNeeded, which backs out of the
 * screen while the shown ride is still running. Ride id, car and an optional telemetry are passed
 * in through arguments written by addArguments and read back by the protected getters. A back
 * press first pops the parent screen's child back stack and only falls through to the default
 * handling once that stack is empty.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;

import cz.quatano.android.oneapp.addon.drive.loader.RideMapDetailDataLoader;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapDetailData;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Base class for single ride detail screens that use data loader
 */
public abstract class BaseRideDetail extends AppModeAddonScreen implements Action1<RideStatus>, LoaderManager.LoaderCallbacks<RideMapDetailData> {

    private static final int LOADER_ID = 999;

    /**
     * Keys shared by addArguments and the getters below, so both sides must use the same
     * constants.
     */
    private static final String ARG_RIDE_ID = "rideId";
    private static final String ARG_CAR = "car";
    private static final String ARG_TELEMETRY = "telemetry";

    /**
     * Created in onResume and unsubscribed in onPause, so status events only arrive while the
     * screen is resumed.
     */
    private Subscription mClientStateSubscription;
    /**
     * Both stay null until the first status event and the first load result, and the kick-off
     * check needs both of them.
     */
    private RideStatus.State mState;
    private RideMapDetailData mData;

    /**
     * Adds required arguments for fragment newInstance()
     */
    public static void addArguments(Bundle bundle, long rideId, CarEntity car, @Nullable TelemetryHelper.Telemetry defaultTelemetry) {
        bundle.putLong(ARG_RIDE_ID, rideId);
        bundle.putParcelable(ARG_CAR, car);
        // Telemetry is stored by its ordinal and left out when null, so getTelemetry then falls
        // back to its -1 default and returns null.
        if (defaultTelemetry != null) {
            bundle.putInt(ARG_TELEMETRY, defaultTelemetry.ordinal());
        }
    }

    @Override
    public boolean onBackPressed() {
        final AddonScreen addonScreen = getParentScreen();
        // The back stack checked here belongs to the parent screen's child fragment manager, not
        // to this fragment, and one entry is popped per press.
        if (addonScreen != null && addonScreen.getChildFragmentManager().getBackStackEntryCount() > 0) {
            // if there were ride map fragments opened, close them now
            addonScreen.getChildFragmentManager().popBackStack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationDrawerEnabled(false, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onPause the old subscription reports isUnsubscribed, so each resume creates a
        // fresh one without doubling an active one.
        if (mClientStateSubscription == null || mClientStateSubscription.isUnsubscribed()) {
            mClientStateSubscription = RideStatusBus.getInstance().subscribe(this);
        }
        // Under LoaderManager rules, an existing loader with this id is reused and its last result
        // is delivered again rather than being reloaded.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mClientStateSubscription != null && !mClientStateSubscription.isUnsubscribed()) {
            mClientStateSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button goes through the same back-stack popping as the hardware
            // back key.
            return onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If needed, kick off user back.
     */
    protected void tryToKickOffUserIfNeeded() {
        // All conditions must hold: the data has a ride entry with no end time, and the latest
        // status is STARTED. Because both call() and onLoadFinished run this, it works whichever
        // of the two arrives last.
        if (mData != null && mData.mRideEntry != null && mState != null && mData.mRideEntry.getEndTime() == null && mState == RideStatus.State.STARTED) {
            /*
             * Ride isn't finished yet.
             * User is trying to open some ride map detail now or he was looking at some data that can be overwritten by now.
             */
            onBackPressed();
        }
    }

    @Override
    public void call(RideStatus rideStatus) {
        mState = rideStatus.getState();
        tryToKickOffUserIfNeeded();
    }

    protected long getRideId() {
        // A missing argument yields the Bundle default of 0.
        return getArguments().getLong(ARG_RIDE_ID);
    }

    @Nullable
    protected CarEntity getCar() {
        return (CarEntity) getArguments().getParcelable(ARG_CAR);
    }

    @Nullable
    protected TelemetryHelper.Telemetry getTelemetry() {
        final int ordinal = getArguments().getInt(ARG_TELEMETRY, -1);
        // The range check turns any stored ordinal that is out of range for the enum into null,
        // e.g. 5 when the enum has three constants.
        if (ordinal >= 0 && ordinal < TelemetryHelper.Telemetry.values().length) {
            return TelemetryHelper.Telemetry.values()[ordinal];
        }
        return null;
    }

    @Override
    public Loader<RideMapDetailData> onCreateLoader(int id, Bundle args) {
        CarEntity car = getCar();
        // An empty VIN is passed when the car argument is absent.
        return new RideMapDetailDataLoader(getContext(), getRideId(), car != null ? car.vin : "");
    }

    @Override
    public void onLoadFinished(Loader<RideMapDetailData> loader, RideMapDetailData data) {
        mData = data;
        tryToKickOffUserIfNeeded();
    }

    @Override
    public void onLoaderReset(Loader<RideMapDetailData> loader) {

    }
}
