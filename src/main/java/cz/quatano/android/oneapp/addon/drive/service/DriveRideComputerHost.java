/*
 * Restricts the generic computer host so that its lifecycle can only be driven with a ride entry
 * id. The inherited no-argument start, pause and stop are final and throw, so neither subclasses
 * nor callers can reach them directly. The overloads that take an id pass straight to the base
 * behaviour and leave the id for subclasses to use. resetComputing goes through every computer,
 * detaching it from the MIB client, clearing it and saving its persistent state.
 */
package cz.quatano.android.oneapp.addon.drive.service;

import android.content.Context;
import android.os.Looper;

import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.computer.Computer;
import cz.quatano.android.oneapp.addonlib.mib.computer.ComputerHost;

public abstract class DriveRideComputerHost extends ComputerHost
{
    public DriveRideComputerHost(final Context context, final MibClient mibClient, final Looper looper)
    {
        super(context, mibClient, looper);
    }

    @Override
    public final void startComputing()
    {
        throw new RuntimeException(
                "Use startComputing(long rideEntryId)");
    }

    public void startComputing(final long rideEntryId)
    {
        // Calling through super runs the base implementation directly and skips the throwing
        // override above.
        super.startComputing();
    }

    @Override
    public final void pauseComputing()
    {
        throw new RuntimeException(
                "Use pauseComputing(long rideEntryId, long inactiveSince)");
    }

    public void pauseComputing(final long rideEntryId, final long inactiveSince)
    {
        super.pauseComputing();
    }

    @Override
    public final void stopComputing()
    {
        throw new RuntimeException(
                "Use stopComputing(long rideEntryId, long inactiveSince)");
    }

    public void stopComputing(final long rideEntryId, final long inactiveSince)
    {
        super.stopComputing();
    }

    public void resetComputing()
    {
        callOnComputers(new ComputersTask()
        {
            @Override
            public void call(final Computer computer)
            {
                computer.releaseMib(mMibClient);
                computer.clear();
                // Saving after clear writes the emptied state rather than the totals held before
                // the reset.
                computer.savePersistent();
            }

            @Override
            public void postAction()
            {

            }
        });
    }
}
