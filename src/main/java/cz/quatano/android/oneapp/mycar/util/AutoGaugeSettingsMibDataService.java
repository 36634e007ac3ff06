/*
 * Ties AutoGaugeSettingsHandler to the connection state of the MIB client. When constructed, the
 * service registers for state changes if a client exists. CONNECTED loads the handler's default
 * settings and subscribes to VehicleID updates, and each update is forwarded to the handler.
 * DISCONNECTED releases the data listener and clears the handler's data. Other states are ignored.
 */
package cz.quatano.android.oneapp.mycar.util;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addon.drive.activity.auto.handler.gauge.auto.AutoGaugeSettingsHandler;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.mycar.Application;

public class AutoGaugeSettingsMibDataService implements ClientStateListener, DataListener<VehicleID> {
    /**
     * This can be null, in which case no listeners are ever registered.
     */
    private MibClient mibDataClient;

    public AutoGaugeSettingsMibDataService() {
        mibDataClient = Application.getInstance()
                .getMibDataClient();
        if (mibDataClient != null) {
            mibDataClient.addClientStateListener(this);
        }
    }

    private void subscribeMibData() {
        if (mibDataClient != null) {
            // Defaults are loaded before subscribing, so the first VehicleID is posted on top of
            // them.
            AutoGaugeSettingsHandler.getInstance()
                    .loadDefaultSettings();
            mibDataClient.addDataListener(this, VehicleID.class);
        }

    }

    private void unsubscribeMibData() {
        if (mibDataClient != null) {
            mibDataClient.releaseDataListener(this);
        }
        // The handler data is cleared even when there is no client.
        AutoGaugeSettingsHandler.getInstance()
                .clearData();
    }

    @Override
    public void onStateChanged(ClientState clientState) {
        // Only CONNECTED and DISCONNECTED are acted on. Every other state leaves the subscription
        // as it is.
        switch (clientState.state) {
            case CONNECTED:
                subscribeMibData();
                break;
            case DISCONNECTED:
                unsubscribeMibData();
                break;
        }
    }

    @Override
    public void onDataUpdate(@NonNull VehicleID dataObject) {
        AutoGaugeSettingsHandler.getInstance()
                .postData(dataObject);
    }
}
