package cz.quatano.android.oneapp.addon.logbook.app.listener;

import android.view.View;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;

/**
 * Listener interfaces that propagates click event on {@link cz.quatano.android.oneapp.addon.logbook.app.adapter.RidesAdapter} to fragment
 */

public interface RideClickListener
{

    /**
     * Called when click on item occurs
     *
     * @param rideEntry source ride entry
     * @param v         view that is represented by item
     */
    void onRideSelected(RideEntry rideEntry, View v);
}
