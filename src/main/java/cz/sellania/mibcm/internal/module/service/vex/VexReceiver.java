/*
 * A broadcast receiver that turns car-mode changes into callbacks. Entering car mode calls
 * carIsConnected, and any other received action, such as exiting car mode, calls
 * carIsDisconnected. getCarIntentFilter supplies the filter that matches both actions for
 * registration.
 */
package cz.sellania.mibcm.internal.module.service.vex;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cz.sellania.mibcm.internal.module.service.ServiceRegister;

public class VexReceiver extends BroadcastReceiver {

    public interface VexConnectedCallback {
        void carIsConnected();

        void carIsDisconnected();
    }

    private final VexConnectedCallback callback;

    public VexReceiver(VexConnectedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = false;
        // A null or unrecognised action falls into the disconnected branch.
        if (intent.getAction() != null && intent.getAction().equals(UiModeManager.ACTION_ENTER_CAR_MODE)) {
            connected = true;
        }
        ServiceRegister.log("Broadcast received action: " + intent.getAction());
        if (connected) {
            callback.carIsConnected();
        } else {
            callback.carIsDisconnected();
        }
    }

    public static IntentFilter getCarIntentFilter() {
        IntentFilter filter = new IntentFilter(UiModeManager.ACTION_ENTER_CAR_MODE);
        filter.addAction(UiModeManager.ACTION_EXIT_CAR_MODE);
        return filter;
    }
}
