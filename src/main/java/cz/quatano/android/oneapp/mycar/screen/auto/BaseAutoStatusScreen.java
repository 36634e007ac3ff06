/*
 * Base for car status screens that passes vehicle data from the MIB client onto an Otto bus, so
 * subclasses receive each data type in @Subscribe methods. On resume the screen registers itself
 * on the bus and adds itself to the MIB client for each class that getDataListeners returns. On
 * pause it only leaves the bus. Each data callback goes through ThreadUtils.runOnMainThread before
 * it is posted.
 */
package cz.quatano.android.oneapp.mycar.screen.auto;

import android.support.annotation.NonNull;

import com.squareup.otto.Bus;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;

import java.util.Collections;
import java.util.List;

public abstract class BaseAutoStatusScreen extends AutoAddonScreen implements DataListener<DataObject> {

    /**
     * Each instance builds its own bus on first use in getBus.
     */
    private Bus mBus;
    /**
     * Kept from the last registration so that unregisterAllListeners can tell whether anything was
     * added.
     */
    private List<Class<? extends DataObject>> mDataListenerClasses;

    @Override
    public void onResume() {
        super.onResume();

        getBus().register(this);
        registerRequiredDataListeners();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the bus registration is undone; the MIB data listeners added in onResume stay in
        // place.
        getBus().unregister(this);
    }

    @Override
    public void onDataUpdate(@NonNull DataObject dataObject) {
        // post every data object on Otto BUS
        ThreadUtils.runOnMainThread(() -> getBus().post(dataObject), null);
    }

    /**
     * By overriding this method you could select data objects uses this screen.
     *
     * @return list of DataObjects
     */
    public List<Class<? extends DataObject>> getDataListeners() {
        return Collections.emptyList();
    }

    public MibClient getMibClient() {
        return Application.getInstance().getMibDataClient();
    }

    protected Bus getBus() {
        if (mBus == null) mBus = new Bus();
        return mBus;
    }

    protected void registerRequiredDataListeners() {
        mDataListenerClasses = getDataListeners();
        // A null or empty list, such as the default emptyList, means there is nothing to subscribe
        // to.
        if (mDataListenerClasses == null || mDataListenerClasses.isEmpty()) {
            return;
        }
        MibClient client = getMibClient();
        // With no client, registration is skipped for this resume and is tried again on the next
        // one.
        if (client == null) return;

        // iterate through all data class and register
        for (Class<? extends DataObject> cls : mDataListenerClasses) {
            client.addDataListener(this, cls);
        }
    }

    protected void unregisterAllListeners() {
        if (mDataListenerClasses == null || mDataListenerClasses.isEmpty()) {
            return;
        }
        MibClient client = getMibClient();
        if (client == null) return;

        // A single call with just this listener, not one call per class as in registration.
        client.releaseDataListener(this);
    }
}
