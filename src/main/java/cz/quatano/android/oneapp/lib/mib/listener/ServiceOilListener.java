/*
 * Builds a ServiceOil data object from a serviceOil message and pairs it with ServiceOil.class. A
 * pair is produced for every message, even one with no fields set.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceOil;
import cz.sellania.mibcm.data.mib.serviceOil;

public class ServiceOilListener extends MibDataListener<serviceOil>
{

    public ServiceOilListener()
    {
        super(serviceOil.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull serviceOil pigeonData)
    {
        String distanceUnit = pigeonData.getdistanceUnit();
        // Missing distance and time fall back to 0 before unboxing, while distanceUnit, timeState
        // and distanceState are forwarded as read, null included. For example, distance 1500 with
        // no time gives distance 1500.0 and time 0.0.
        double distance = pigeonData.getdistance() != null ? pigeonData.getdistance() : 0;
        double time = pigeonData.gettime() != null ? pigeonData.gettime() : 0;
        String timeState = pigeonData.gettimeState();
        String distanceState = pigeonData.getdistanceState();
        return new Pair<Class<? extends DataObject>, DataObject>(ServiceOil.class,
                new ServiceOil(distanceUnit, distance, time, timeState, distanceState));
    }
}
