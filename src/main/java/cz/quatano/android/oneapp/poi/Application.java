/*
 * Tracks the car's navigation guidance state for the POI addon and exposes it through a static
 * instance. onCreate stores the instance and registers for NavGuidanceState data and client-state
 * changes on the MIB data client. Data updates cache the reported state, and a change to a
 * not-connected state resets the cache to unavailable. getNavGuidanceState also checks the
 * client's last state, so callers get unavailable whenever the client is not connected.
 */
package cz.quatano.android.oneapp.poi;

import android.content.Context;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.NavGuidanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.NavGuidanceStateEnum;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

public class Application extends AddonApplication implements DataListener<NavGuidanceState>, ClientStateListener {

    /**
     * Set in onCreate; getInstance returns null before that runs.
     */
    private static Application sInstance;
    /**
     * Starts as unavailable and stays so until the first NavGuidanceState update.
     */
    private cz.quatano.android.oneapp.addonlib.mib.data.enums.NavGuidanceStateEnum mNavGuidanceState = NavGuidanceStateEnum.unavailable;

    public Application(Context context, AddonApplicationHelper helper, cz.quatano.android.oneapp.addonlib.manifest.AddonManifest manifest) {
        super(context, helper, manifest);
    }

    public static Application getInstance() {
        return sInstance;
    }

    /**
     * Only CONNECTED and CONNECTION_UNSTABLE count as connected, and every other state gives
     * false. A null argument throws NullPointerException from the switch.
     */
    public static boolean isConnectedState(ClientState.State state) {
        switch (state) {
            case CONNECTED:
            case CONNECTION_UNSTABLE:
                return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        // The instance is stored before the listeners are added, so getInstance already works when
        // their callbacks arrive.
        sInstance = this;
        // register DataListener for get information about cars NavGuidanceState from MiB client
        getMibDataClient().addDataListener(this, NavGuidanceState.class);

        getMibDataClient().addClientStateListener(this);
    }

    /**
     * get data message from MiB client
     */
    @Override
    public void onDataUpdate(@NonNull NavGuidanceState data) {
        // A null update is ignored and the cached state is kept.
        if (data != null) {
            this.mNavGuidanceState = data.getState();
        }
    }

    private boolean isMibConnected() {
        // Reads the client's last reported state instead of a copy kept by this class, so the
        // check always follows the client.
        ClientState lastClientState = getMibDataClient().getLastClientState();
        if (lastClientState != null) {
            return isConnectedState(lastClientState.state);
        }
        return false;
    }

    /**
     * Mode and foreground changes need no reaction here.
     */
    @Override
    public void onApplicationModeChanged(ApplicationMode applicationMode) {
    }

    @Override
    public void onForegroundChanged(boolean foreground) {
    }

    public cz.quatano.android.oneapp.addonlib.mib.data.enums.NavGuidanceStateEnum getNavGuidanceState() {
        // For example, with a cached value other than unavailable and a last client state of
        // DISCONNECTED, this returns unavailable.
        return isMibConnected() ? this.mNavGuidanceState : NavGuidanceStateEnum.unavailable;
    }

    @Override
    public void onStateChanged(ClientState state) {
        // Clearing the cache on disconnect means a reconnect reports unavailable until fresh
        // guidance data arrives.
        if (!isConnectedState(state.state)) {
            this.mNavGuidanceState = NavGuidanceStateEnum.unavailable;
        }
    }
}
