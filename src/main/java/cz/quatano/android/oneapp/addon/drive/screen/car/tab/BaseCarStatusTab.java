package cz.quatano.android.oneapp.addon.drive.screen.car.tab;

import android.support.annotation.NonNull;

import com.squareup.otto.Bus;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;

import java.util.Collections;
import java.util.List;

/**
 * Tab content that receives MibClient data updates and reposts them on its own Bus on the main
 * thread.
 */
public abstract class BaseCarStatusTab extends CarModeTabContent implements DataListener<DataObject> {

    private Bus bus;

    /**
     * List of {@link DataObject} types that get registered when the content gets resumed.
     */
    private List<Class<? extends DataObject>> dataListeners;

    @Override
    public void onResume() {
        super.onResume();
        // Subscribers on this bus receive posts only between onResume and onPause.
        getBus().register(this);
        registerRequiredDataListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        getBus().unregister(this);
        unregisterAllListeners();
    }

    @Override
    public void onDataUpdate(@NonNull DataObject data) {
        // A Bus created with the default constructor accepts calls only from the main thread, so
        // updates arriving on another thread are handed over first.
        ThreadUtils.runOnMainThread(() -> getBus().post(data), null);
    }

    /**
     * Returns a list of {@link DataObject} types to listen to.
     * <br/>
     * Default implementation returns empty list. Override to provide required types.
     * This returned value will be then saved and used to register listeners when the content
     * gets resumed. The same value will be then used upon unregistering.
     *
     * @return A {@link List} of {@link DataObject}s to be registered.
     */
    public List<Class<? extends DataObject>> getDataListeners() {
        return Collections.emptyList();
    }

    /**
     * Returns the application's {@link MibClient} instance.
     */
    public MibClient getMibClient() {
        return Application.getInstance().getMibDataClient();
    }

    /**
     * Returns this tab's own {@link Bus}, creating it on first use.
     * @return {@link Bus} instance
     */
    protected Bus getBus() {
        // The bus is created lazily, one per tab instance, so events never cross between tabs.
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }

    /**
     * Registers all the required {@link DataObject}s
     * to be used in this screen. The results will be posted to this class's {@link #getBus()}.
     * <p>
     * Called in {@link #onResume()}.
     *
     * @see #unregisterAllListeners()
     */
    protected void registerRequiredDataListeners() {
        // The list is kept so that unregisterAllListeners can tell whether anything was
        // registered. A null or empty list registers nothing.
        dataListeners = getDataListeners();
        if (dataListeners == null || dataListeners.isEmpty()) {
            return;
        }
        MibClient mibClient = getMibClient();
        // With no client available, nothing is registered and no error is raised.
        if (mibClient != null) {
            for (Class<? extends DataObject> element : dataListeners) {
                mibClient.addDataListener(this, element);
            }
        }
    }

    /**
     * Unregisters all the used {@link DataListener}s.
     *
     * @see #registerRequiredDataListeners()
     */
    protected void unregisterAllListeners(){
        if (dataListeners == null || dataListeners.isEmpty()) {
            return;
        }
        MibClient mibClient = getMibClient();
        if (mibClient != null) {
            // The release is done once for this listener, not once per registered type.
            mibClient.releaseDataListener(this);
        }
    }

}
