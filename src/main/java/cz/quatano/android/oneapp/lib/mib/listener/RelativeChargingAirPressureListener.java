/*
 * Wraps the pressure value of a relChargingAirPressure message in a RelativeChargingAirPressure
 * data object, paired with that class as its key. The constructor passes
 * relChargingAirPressure.class to MibDataListener, matching the listener's type parameter.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.RelativeChargingAirPressure;
import cz.sellania.mibcm.data.mib.relChargingAirPressure;

public class RelativeChargingAirPressureListener extends MibDataListener<relChargingAirPressure>
{

    public RelativeChargingAirPressureListener()
    {
        super(relChargingAirPressure.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull relChargingAirPressure pigeonData)
    {
        // Returns null when the message carries no pressure value, so only readings that are
        // present become data objects.
        if (pigeonData.getrelChargingAirPressure() != null)
        {
            return new Pair<>(RelativeChargingAirPressure.class,
                    new RelativeChargingAirPressure(pigeonData.getrelChargingAirPressure()));
        }
        return null;
    }
}
