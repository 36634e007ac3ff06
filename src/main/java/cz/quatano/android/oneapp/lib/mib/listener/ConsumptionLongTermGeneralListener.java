/*
 * Builds a ConsumptionLongTermGeneral addon object from a raw long-term consumption reading of the
 * MIB. The object combines the distance, speed and time values with their two states and two
 * units. The pair's first element is the addon class, which keys the created object.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.ConsumptionLongTermGeneral;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.sellania.mibcm.data.mib.consumptionLongTermGeneral;

/**
 * {@link ConsumptionLongTermGeneral} MIB data listener
 */

public class ConsumptionLongTermGeneralListener extends MibDataListener<consumptionLongTermGeneral> {
    /**
     * Hands the raw consumptionLongTermGeneral class to the base listener.
     */
    public ConsumptionLongTermGeneralListener() {
        super(consumptionLongTermGeneral.class);
    }

    /**
     * Distance, speed and time must all be non-null. If any one is missing, for example time while
     * both values exist, the result is null. States and units are left out of that check and go
     * through their parse methods. The speed state comes before the distance state in the argument
     * order.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull consumptionLongTermGeneral data) {

        return data.getdistanceValue() != null && data.getspeedValue() != null && data.gettime() != null ?
                new Pair<Class<? extends DataObject>, DataObject>(ConsumptionLongTermGeneral.class,
                        new ConsumptionLongTermGeneral(data.getdistanceValue(),
                                data.getspeedValue(),
                                data.gettime(),
                                PropertyState.parseState(data.getspeedValueState()),
                                PropertyState.parseState(data.getdistanceValueState()),
                                DistanceUnit.parseDistance(data.getdistanceUnit()),
                                SpeedUnit.parseSpeed(data.getspeedUnit()))) :
                null;
    }
}
