package cz.quatano.android.oneapp.mycar.screen.car.tab;

import android.support.annotation.NonNull;

import com.squareup.otto.Bus;

import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.mycar.Application;

import java.util.List;

public abstract class CarBaseTab extends CarModeTabContent implements DataListener {

    private Bus mBus;
    private List<Class<? extends DataObject>> mRequiredDataObjects;

    public MibClient getMibClient() {
        return Application.getInstance().getMibDataClient();
    }

    protected Bus getBus() {
        // Created lazily, so each tab gets one bus that stays the same across pause and resume.
        if (mBus == null) {
            mBus = new Bus();
        }
        return mBus;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerAllListeners();
    }

    @Override
    public void onPause() {
        super.onPause();

        // unregister event listener
        getBus().unregister(this);

        // unregister mib data listeners
        unregisterAllListeners();
        // Cleared so that a later unregister without a new register does nothing. The list is
        // fetched again on each resume.
        mRequiredDataObjects = null;
    }

    private void registerAllListeners() {
        final Bus bus = getBus();

        // register event listener and handle mib data listener
        bus.register(this);
        registerRequiredDataListeners();
    }

    @Override
    public void onDataUpdate(@NonNull final DataObject data) {
        // Otto's default Bus requires posting on the main thread, and subscribers update views.
        ThreadUtils.runOnMainThread(() -> getBus().post(data), null);
    }

    /**
     * Register data listeners for the required data objects. Override {@link #getRequiredDataObjects()}
     * and return the list of the data objects.
     */
    protected void registerRequiredDataListeners() {
        mRequiredDataObjects = getRequiredDataObjects();

        // A null or empty list registers nothing, and unregisterAllListeners() then skips the
        // release too.
        if (mRequiredDataObjects == null || mRequiredDataObjects.isEmpty()) {
            return;
        }

        final MibClient mibClient = getMibClient();
        if (mibClient == null) {
            return;
        }

        for (Class<? extends DataObject> obj : mRequiredDataObjects) {
            mibClient.addDataListener(this, obj);
        }
    }

    /**
     * Unregister all the data listeners for the data objects that were previously registered in
     * {@link #registerRequiredDataListeners()}.
     */
    protected void unregisterAllListeners() {
        if (mRequiredDataObjects == null || mRequiredDataObjects.isEmpty()) {
            return;
        }

        final MibClient mibClient = getMibClient();
        if (mibClient == null) {
            return;
        }

        // Releases every listener of this tab in one call, not one per data type.
        mibClient.releaseDataListener(this);
    }

    public List<Class<? extends DataObject>> getRequiredDataObjects() {
        // no required data objects by default
        return null;
    }
}
