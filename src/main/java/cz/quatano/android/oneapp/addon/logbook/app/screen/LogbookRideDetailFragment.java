/*
 * Logbook version of the ride detail screen: it reuses the base fragment and supplies the logbook
 * adapter and loader.
 */
package cz.quatano.android.oneapp.addon.logbook.app.screen;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cz.quatano.android.oneapp.addon.drive.adapter.BaseRideAdapter;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideItem;
import cz.quatano.android.oneapp.addon.drive.screen.app.RideDetailFragment;
import cz.quatano.android.oneapp.addon.logbook.app.adapter.LogbookRideAdapter;
import cz.quatano.android.oneapp.addon.logbook.app.loader.LogbookRideLoader;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;

import java.util.List;

public class LogbookRideDetailFragment extends RideDetailFragment
{
    @Override
    protected BaseRideAdapter createAdapter()
    {
        return new LogbookRideAdapter();
    }

    @Override
    public Loader<List<RideItem>> onCreateLoader(final int i, final Bundle bundle)
    {
        // The bundle must be non-null and carries the car under "car". The ride id is null when
        // "rideId" is absent, so a missing id differs from a stored 0.
        return new LogbookRideLoader(getContext(), mDetailHost.get(), bundle.<CarEntity>getParcelable("car"),
                bundle.containsKey("rideId") ? Long.valueOf(bundle.getLong("rideId")) : null);
    }
}
