/*
 * Runs the fuel-price, weather and GPS signals for the addon and drives them from the MIB client's
 * connection state and the app's foreground state. onCreate builds the signals only when a MIB
 * client is available. Once built, connection changes enable or disable the fuel-price signal, and
 * foreground and mode changes ask it for a delayed check. GPS is switched on or off by one rule,
 * re-applied after each of these events and whenever GPS connects. The GPS signal is replaced
 * rather than repaired whenever its connection drops, fails or needs permission.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.signals;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.FuelPriceSignal;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.gps.GpsSignal;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.weather.WeatherSignal;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;

import timber.log.Timber;

/**
 * {@link AddonApplication} class for Signals Addon.
 */
public class SignalsApplication extends AddonApplication implements ClientStateListener
{
    private        MibClient         mClient;
    private        FuelPriceSignal   mFuelPrice;
    private        WeatherSignal     mWeatherSignal;
    private        GpsSignal         mGpsSignal;
    /**
     * Set by the constructor, so getInstance returns null until the first SignalsApplication is
     * built, and the latest one built after that.
     */
    private static SignalsApplication sInstance;

    public SignalsApplication(Context context, AddonApplicationHelper helper, AddonManifest manifest)
    {
        super(context, helper, manifest);
        // This runs before onCreate, so callers of getInstance may see null signal fields for a
        // while.
        sInstance = this;
    }

    @Override
    public void onCreate()
    {
        // When this is null, no signal is ever created and every handler below does nothing,
        // because each one checks its fields for null.
        mClient = getMibDataClient();
        if(mClient != null)
        {
            mClient.addClientStateListener(this);
            mFuelPrice = new FuelPriceSignal();
            mWeatherSignal = new WeatherSignal(getApplicationContext());
            // This callback object is passed again to every replacement built in recreate, so all
            // later GPS signals report to the same handlers.
            mGpsSignal = new GpsSignal(getApplicationContext(), new GpsSignal.ConnectionInterface()
            {
                @Override
                public void onConnected()
                {
                    // Applies the enable rule as soon as a connection exists, rather than waiting
                    // for the next state or foreground change.
                    handleGps();
                }

                @Override
                public void onDisconnected()
                {
                    recreate();
                }

                @Override
                public void onLocationPermissionRequired()
                {
                    // The result callback ignores its arguments, so the signal is rebuilt after
                    // any answer, whether granted or not.
                    requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, null, 1, (integer, strings, ints) -> recreate());
                }

                @Override
                public void onError(@NonNull final ConnectionResult result)
                {
                    recreate();
                }

                // Disconnect, permission and error all end here: the old signal is disabled and its
                // client disconnected before it is replaced, so two never run at once.
                private void recreate()
                {
                    if(mGpsSignal != null)
                    {
                        mGpsSignal.setEnabled(false);
                        mGpsSignal.disconnect();
                    }
                    // The new signal is not enabled here. It receives its state from handleGps
                    // when it reports a connection.
                    mGpsSignal = new GpsSignal(getApplicationContext(), this);
                }
            });
        }
        else
        {
            Timber.e("MibClient is not accessible for Signals builtin Addon");
        }
    }

    @Override
    public void onStateChanged(final ClientState state)
    {
        switch (state.state)
        {
            case CONNECTED:
                if(mFuelPrice != null && mClient != null)
                {
                    mFuelPrice.enable(mClient);
                }
                break;
            case DISCONNECTED:
                if(mFuelPrice != null)
                {
                    mFuelPrice.disable();
                }
                break;
        }
        // Runs for every state, including ones the switch does not handle.
        handleGps();
    }

    @Override
    public void onApplicationModeChanged(final ApplicationMode mode)
    {
        if(mFuelPrice != null)
        {
            mFuelPrice.sendForceCheck(FORCE_CHECK_DELAY);
        }
    }

    @Override
    public void onForegroundChanged(boolean fg)
    {
        // Only a move into the foreground triggers a check. Going to the background only
        // re-applies the GPS rule.
        if(fg && mFuelPrice != null)
        {
            mFuelPrice.sendForceCheck(FORCE_CHECK_DELAY);
        }
        handleGps();
    }

    public static SignalsApplication getInstance()
    {
        return sInstance;
    }

    /**
     * Returns null before onCreate, or when no MIB client was available.
     */
    public FuelPriceSignal getFuelPrice()
    {
        return mFuelPrice;
    }

    //region private members

    private static final long FORCE_CHECK_DELAY = 3000;

    // GPS runs while the MIB client is connected or the app is in the foreground
    private void handleGps()
    {
        if(mGpsSignal != null)
        {
            // The last state on the bus is read rather than one passed in, so this method gives
            // the same answer from any caller.
            final ClientState lastData = MibClientStateBus.getInstance().getLastData();
            // For example, disconnected while in the background gives false, and disconnected
            // while in the foreground gives true.
            boolean makeEnabled = (lastData != null && lastData.state == ClientState.State.CONNECTED) || isForeground();
            mGpsSignal.setEnabled(makeEnabled);
        }
    }

    //endregion
}
