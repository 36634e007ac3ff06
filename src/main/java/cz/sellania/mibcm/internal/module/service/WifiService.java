/*
 * Reports Wi-Fi availability to the base connection service. Four Wi-Fi and connectivity
 * broadcasts each trigger a fresh check through Utils.isWifiConnected. The receiver calls
 * serviceAvailable or serviceLost only when the result differs from what it last reported. enable
 * and disable register and unregister the receiver once each, guarded by registered.
 */
package cz.sellania.mibcm.internal.module.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class WifiService extends BaseConnectionService
{
    private final IntentFilter networkIntentFilter = new IntentFilter();
    private BroadcastReceiver wifiBroadcastReceiver;
    private boolean registered;
    /**
     * serviceAvailable and serviceLost together record the last report; while both are false
     * nothing has been reported yet, so the first broadcast reports either outcome.
     */
    private boolean serviceAvailable = false;
    private boolean serviceLost = false;
    private boolean isWifiConnected;

    public WifiService(Context context, IServiceRegister callback)
    {
        super(context, callback);
        networkIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        networkIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        wifiBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The intent's contents are ignored and each broadcast triggers a full re-query,
                // so several broadcasts for one change produce a single callback.
                isWifiConnected = Utils.isWifiConnected(connManager);

                if (isWifiConnected)
                {
                    if (!serviceAvailable)
                    {
                        serviceAvailable();
                        serviceAvailable = true;
                        serviceLost = false;
                    }
                } else
                {
                    if (!serviceLost)
                    {
                        serviceLost();
                        serviceAvailable = false;
                        serviceLost = true;
                    }
                }
            }
        };
    }

    @Override
    public ServiceType getServiceType()
    {
        return ServiceType.Wifi;
    }

    @Override
    public void enable()
    {
        if (!registered)
        {
            context.registerReceiver(wifiBroadcastReceiver, networkIntentFilter);
            registered = true;
        }
    }

    @Override
    public void disable()
    {
        super.disable();
        if (registered)
        {
            context.unregisterReceiver(wifiBroadcastReceiver);
            registered = false;
            // Resetting both flags makes the next enable report the current state again, even if
            // it has not changed.
            serviceAvailable = false;
            serviceLost = false;
        }
    }
}
