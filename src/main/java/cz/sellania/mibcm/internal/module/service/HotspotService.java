/*
 * Reports hotspot availability to the register by listening for the Wi-Fi access point state
 * broadcast while enabled. enable registers the receiver once. disable drops held connections and,
 * if registered, unregisters the receiver and resets both flags so the next broadcast reports
 * again. A state change reaches serviceAvailable or serviceLost only on a transition, so repeated
 * broadcasts of the same state do not re-add or re-remove the service.
 */
package cz.sellania.mibcm.internal.module.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Inform register whether the Hot Spot is up and ready to be used.
 *
 * If Hot Spot interface is up then is ready to be used.
 * If not there is no possibility of reliable connection over this Hot Spot candidate.
 */

public class HotspotService extends BaseConnectionService {

    private boolean registered = false;
    private final IntentFilter mIntentFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");

    /**
     * Both false means nothing reported yet, so the first broadcast after enable always reports,
     * whichever state it carries.
     */
    private boolean serviceAvailable;
    private boolean serviceLost;


    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)){
                int state = intent.getIntExtra("wifi_state", 0);
                // Only the remainder modulo 10 is compared: 3 or 13 counts as up, while any other
                // value counts as down, including the default 0 when the extra is missing.
                if(3== state%10) {
                    if (!serviceAvailable) {
                        serviceAvailable();
                        serviceAvailable = true;
                        serviceLost = false;
                    }
                }
                else {
                    if (!serviceLost) {
                        serviceLost();
                        serviceAvailable = false;
                        serviceLost = true;
                    }
                }
            }
        }
    };

    public HotspotService(Context context, IServiceRegister serviceRegister) {
        super(context, serviceRegister);
    }

    @Override
    public ServiceType getServiceType() {
        return ServiceType.Hotspot;
    }

    @Override
    public void disable(){
        super.disable();
        if(registered){
            context.unregisterReceiver(broadcastReceiver);
            registered = false;
            serviceAvailable = false;
            serviceLost = false;
        }
    }

    @Override
    public void enable() {
        if(!registered) {
            context.registerReceiver(broadcastReceiver, mIntentFilter);
            registered = true;
        }

    }
}
