/*
 * Feeds MIB vehicle data into CarProblemsDataHandler and keeps the menu badge counter in step. The
 * constructor registers for client state when a client exists, and starts a badge count straight
 * away, before any connection. CONNECTED subscribes to CarVehicleState and VehicleID, and
 * DISCONNECTED releases them and clears the handler. When postData reports a change, a badge
 * recount is queued.
 */
package cz.quatano.android.oneapp.mycar.util;

import android.content.Context;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.handler.CarProblemsDataHandler;

/**
 * DataListener is raw here, so both subscribed types arrive at onDataUpdate as DataObject.
 */
public class CarProblemsMibDataService implements ClientStateListener, DataListener
{

    MibClient mibDataClient;
    private final Context mContext;
    private final CarProblemsMenuBadgeCounter mBadgeCounter;

    public CarProblemsMibDataService(Context context)
    {
        this.mContext = context.getApplicationContext();
        this.mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null)
        {
            mibDataClient.addClientStateListener(this);
        }
        mBadgeCounter = new CarProblemsMenuBadgeCounter(mContext);
        // The first count runs from what the provider already holds, with no MIB data needed.
        mBadgeCounter.update();
    }

    private void subscribeMibData()
    {
        if (mibDataClient != null)
        {
            mibDataClient.addDataListener(this, CarVehicleState.class);
            mibDataClient.addDataListener(this, VehicleID.class);
        }

    }

    private void unsubscribeMibData()
    {
        if (mibDataClient != null)
        {
            // One release call removes both subscriptions, since they use the same listener.
            mibDataClient.releaseDataListener(this);
        }
        CarProblemsDataHandler.clearData();
    }

    @Override
    public void onStateChanged(ClientState clientState)
    {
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
    public void onDataUpdate(@NonNull DataObject dataObject)
    {
        // The recount is queued only when postData returns true.
        if(CarProblemsDataHandler.postData(dataObject)) {
            // update badge;
            CarProblemsDataHandler.getInstance().post(mBadgeCounter::update);
        }
    }
}
