/*
 * Keeps CarGaugeSettingsHandler in step with the connection state of the MIB client. When a client
 * exists, the constructor registers for state changes. On CONNECTED the handler's defaults are
 * loaded and VehicleID updates are subscribed, each forwarded through postData. On DISCONNECTED
 * the listener is released and the handler's data is cleared.
 */
package cz.quatano.android.oneapp.mycar.util;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.handler.CarGaugeSettingsHandler;

public class CarGaugeSettingsMibDataService implements ClientStateListener, DataListener<VehicleID>
{
    private MibClient mibDataClient;

    public CarGaugeSettingsMibDataService()
    {
        mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null)
        {
            mibDataClient.addClientStateListener(this);
        }
    }

    private void subscribeMibData()
    {
        if (mibDataClient != null)
        {
            // Defaults are loaded before the subscription starts, so later VehicleID data is
            // applied over them.
            CarGaugeSettingsHandler.getInstance().loadDefaultSettings();
            mibDataClient.addDataListener(this, VehicleID.class);
        }

    }

    private void unsubscribeMibData()
    {
        if (mibDataClient != null)
        {
            mibDataClient.releaseDataListener(this);
        }
        // This runs whether or not a client is present.
        CarGaugeSettingsHandler.getInstance().clearData();
    }

    @Override
    public void onStateChanged(ClientState clientState)
    {
        // States other than CONNECTED and DISCONNECTED fall through with no effect.
        switch (clientState.state)
        {
            case CONNECTED:
                subscribeMibData();
                break;
            case DISCONNECTED:
                unsubscribeMibData();
                break;
        }
    }

    @Override
    public void onDataUpdate(@NonNull VehicleID dataObject)
    {
        CarGaugeSettingsHandler.getInstance().postData(dataObject);
    }
}
