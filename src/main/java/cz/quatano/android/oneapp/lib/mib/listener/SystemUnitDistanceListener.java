/*
 * Wraps the distance unit of a System_UnitDistance message in a SystemUnitDistance data object
 * keyed by SystemUnitDistance.class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.SystemUnitDistance;
import cz.sellania.mibcm.data.mib.System_UnitDistance;

public class SystemUnitDistanceListener extends MibDataListener<System_UnitDistance>
{

    public SystemUnitDistanceListener()
    {
        super(System_UnitDistance.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull System_UnitDistance pigeonData)
    {
        // A null unit gives null. Any non-null unit is passed through to the data object without
        // parsing.
        if (pigeonData.getUnit() != null)
        {
            return new Pair<>(SystemUnitDistance.class, new SystemUnitDistance(pigeonData.getUnit()));
        }
        return null;
    }
}
