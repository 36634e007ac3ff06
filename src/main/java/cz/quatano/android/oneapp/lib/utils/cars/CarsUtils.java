/*
 * Connects the car-data client to CarsDataHandler. It listens for connection state changes and
 * subscribes to nine car data types on each CONNECTED state. Every data update is then forwarded
 * to the handler's background thread. On disconnect it drops its data listeners and asks the
 * handler to forget the current car.
 */
package cz.quatano.android.oneapp.lib.utils.cars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentTorque;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceInspection;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceOil;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.mib.AddonMibClientImpl;

import timber.log.Timber;

public class CarsUtils implements ClientStateListener, DataListener {

    @Nullable
    private final AddonMibClientImpl mAddonMibClient;
    /**
     * Time the client reported for the last connection; null after a disconnect and before any
     * connection.
     */
    private Long lastConnectedToMIBTimestamp;

    /**
     * Only the state listener is registered here, and data listeners wait for a CONNECTED state.
     * If no client instance is returned, nothing is registered and no data ever arrives.
     */
    public CarsUtils() {
        mAddonMibClient =
                AddonMibClientImpl.getInstance(App.getInstance()
                        .getApplicationContext());

        if (mAddonMibClient == null) {
            Timber.e("Null AddonMibClientImpl");
        } else {
            mAddonMibClient.addClientStateListener(this);
        }
    }

    private void subscribeMibData() {
        if (mAddonMibClient != null) {
            // VehicleID is subscribed along with the rest so that the handler can tell which car
            // the other data belongs to.
            mAddonMibClient.addDataListener(this, VehicleID.class);
            mAddonMibClient.addDataListener(this, CarVehicleInformation.class);
            mAddonMibClient.addDataListener(this, EngineTypes.class);
            mAddonMibClient.addDataListener(this, MaxOutputPower.class);
            mAddonMibClient.addDataListener(this, TotalDistance.class);
            mAddonMibClient.addDataListener(this, ServiceInspection.class);
            mAddonMibClient.addDataListener(this, ServiceOil.class);
            mAddonMibClient.addDataListener(this, CurrentOutputPower.class);
            mAddonMibClient.addDataListener(this, CurrentTorque.class);
        }
    }

    private void unsubscribeMibData() {
        if (mAddonMibClient != null) {
            mAddonMibClient.releaseDataListener(this);
        }

        // Clearing the handler keeps data from a later connection from being applied to the
        // previous car.
        if (!CarsDataHandler.clearData()) {
            Timber.e("Could not clear CarsDataHandler data");
        }
    }

    @Override
    public void onStateChanged(ClientState state) {
        switch (state.state) {
            case CONNECTED:
                subscribeMibData();
                lastConnectedToMIBTimestamp = state.updatedAt;
                break;

            case DISCONNECTED:
                unsubscribeMibData();
                lastConnectedToMIBTimestamp = null;
                break;
        }
    }

    @Override
    public void onDataUpdate(@NonNull DataObject data) {
        // The handler only queues the object and applies it later on its own thread; a false
        // result means it was dropped.
        if (!CarsDataHandler.postData(data)) {
            Timber.e("Could not send Car data: %s", data.toString());
        }
    }
}
