package cz.quatano.android.oneapp.lib.utils;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;

import java.util.HashSet;

/**
 * Utilities needed to determine the app state (e.g. connected, not connected, GPS off).
 *
 */
public class ConnectionUtils {

    /**
     * The different app states.
     */
    public enum ConnectionState {OK, MIB, GPS, DATA}

    /**
     * Returns the current app connection state.
     * @param context Application context
     * @param allowedStates States that are not reported even when their condition is not met
     * @return Current app state
     */
    public static ConnectionState getCurrentConnectionState(Context context, HashSet<ConnectionState> allowedStates) {
        // Checks run in priority order, so a missing MIB connection hides GPS and data problems.
        final ClientState clientState = MibClientStateBus.getInstance().getLastData();
        // A null client state always reports MIB, even when MIB is in allowedStates.
        if (clientState == null || (clientState.state != ClientState.State.CONNECTED && !allowedStates.contains(ConnectionState.MIB))) {
            return ConnectionState.MIB;
        }
        // allowedStates must not be null once the MIB check passes.
        if (!isGpsOn(context) && !allowedStates.contains(ConnectionState.GPS)) {
            return ConnectionState.GPS;
        }
        // Missing data is reported only when the user has cellular use turned on.
        if (!isDataOn(context) && !allowedStates.contains(ConnectionState.DATA)
                && App.getInstance().getAuthorizationManager().getAppSettings().isCellularOn()) {
            return ConnectionState.DATA;
        }
        return ConnectionState.OK;
    }

    /**
     * Returns whether GPS is turned on.
     * @return <code>true</code> when the gps is turned on, <code>false</code> otherwise.
     */
    public static boolean isGpsOn(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns whether Mobile data is turned on.
     * @return <code>true</code> when the Mobile data is turned on, <code>false</code> otherwise.
     */
    public static boolean isDataOn(Context context) {
        // Connected counts as on; otherwise an absent "mobile_data" setting defaults to 1, which
        // also counts as on.
        return WhateverUtils.isConnected(context, false) || Settings.Global.getInt(context.getContentResolver(),
                "mobile_data", 1) == 1;
    }
}
