package dev.addon.fakemib.task;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.service.RideResolver;
import cz.quatano.android.oneapp.lib.service.mib.MibService;

/**
 * MIB calls shared by the fake MIB tasks.
 */
public final class MibCommon
{
    private MibCommon()
    {
    }

    /**
     * Disconnects the fake MIB at once and ends the ride without waiting for the inactivity limits
     * of the {@link RideResolver}. Called on the {@link dev.addon.fakemib.mib.MibHandler} thread, so
     * it must not wait for the MIB service.
     */
    public static void disconnectImmediatelyMib()
    {
        MibService service = App.getInstance().getMibService();
        if (service != null)
        {
            service.disconnected();
        } else
        {
            MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.DISCONNECTED));
        }

        RideResolver rideResolver = App.getInstance().getRideSolver();
        if (rideResolver != null)
        {
            rideResolver.forceNewRide();
        }
    }
}
