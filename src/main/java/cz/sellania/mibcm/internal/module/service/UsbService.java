/*
 * Reports USB connection changes to the base connection service by watching battery broadcasts.
 * While the receiver is registered, each ACTION_BATTERY_CHANGED intent is checked for its plug
 * source. The receiver calls serviceAvailable or serviceLost only when that state changes. enable
 * and disable register and unregister the receiver once each, guarded by the registered flag.
 */
package cz.sellania.mibcm.internal.module.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class UsbService extends BaseConnectionService
{
    private IntentFilter intentFilter = new IntentFilter();
    private boolean registered;
    private BroadcastReceiver batteryChargerReceiver;
    /**
     * Holds the last reported state, so callbacks fire only on transitions and not on every
     * battery update.
     */
    private boolean isUsbConnected = false;

    public UsbService(Context context, IServiceRegister callback)
    {
        super(context, callback);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        batteryChargerReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction() != null)
                {
                    boolean usbCharge = false;
                    // A missing EXTRA_PLUGGED gives -1, which matches no case and therefore counts
                    // as not plugged.
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    switch (plugged)
                    {
                        // The USB and AC plug states both set usbCharge; every other value leaves
                        // it false.
                        case BatteryManager.BATTERY_PLUGGED_USB:
                            usbCharge = true;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            usbCharge = true;
                            break;
                    }

                    if (usbCharge && !isUsbConnected)
                    {
                        isUsbConnected = true;
                        serviceAvailable();
                    } else if (!usbCharge && isUsbConnected)
                    {
                        serviceLost();
                        isUsbConnected = false;
                    }
                }
            }
        };
    }

    @Override
    public ServiceType getServiceType()
    {
        return ServiceType.Usb;
    }

    @Override
    public void enable()
    {
        if (!registered)
        {
            // Registering for the sticky ACTION_BATTERY_CHANGED delivers the current battery
            // intent at once, so the plug state is checked straight after enable.
            context.registerReceiver(batteryChargerReceiver, intentFilter);
            registered = true;
        }
    }

    @Override
    public void disable()
    {
        super.disable();
        if (registered)
        {
            context.unregisterReceiver(batteryChargerReceiver);
            registered = false;
            // Clearing the state means the next enable reports availability again if the device is
            // still plugged in.
            isUsbConnected = false;
        }
    }
}
