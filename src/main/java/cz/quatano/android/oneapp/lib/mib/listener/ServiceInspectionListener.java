/*
 * Converts a serviceInspection message into a ServiceInspection data object keyed by its class,
 * and always returns a pair. Numeric fields get defaults when missing, while the unit and state
 * strings are passed through unchanged.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceInspection;
import cz.sellania.mibcm.data.mib.serviceInspection;

public class ServiceInspectionListener extends MibDataListener<serviceInspection>
{

    public ServiceInspectionListener()
    {
        super(serviceInspection.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull serviceInspection pigeonData)
    {
        String distanceUnit = pigeonData.getdistanceUnit();
        // A null distance or time becomes 0. For example, a message carrying only a time of 12
        // yields distance 0.0 and time 12.0, while the three strings may still be null.
        double distance = pigeonData.getdistance() != null ? pigeonData.getdistance() : 0;
        double time = pigeonData.gettime() != null ? pigeonData.gettime() : 0;
        String timeState = pigeonData.gettimeState();
        String distanceState = pigeonData.getdistanceState();
        return new Pair<Class<? extends DataObject>, DataObject>(ServiceInspection.class,
                new ServiceInspection(distanceUnit, distance, time, timeState, distanceState));
    }
}
