/*
 * Creates a ConsumptionShortTermGeneral addon object from a raw short-term consumption reading of
 * the MIB. The object joins distance, speed and time with the state of each value and their units.
 * The addon class is returned as the pair's first element, next to the new object.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.ConsumptionShortTermGeneral;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.sellania.mibcm.data.mib.consumptionShortTermGeneral;

/**
 * {@link ConsumptionShortTermGeneral} MIB data listener
 */

public class ConsumptionShortTermGeneralListener extends MibDataListener<consumptionShortTermGeneral> {
    /**
     * Passes the raw consumptionShortTermGeneral class to the MibDataListener constructor.
     */
    public ConsumptionShortTermGeneralListener() {
        super(consumptionShortTermGeneral.class);
    }

    /**
     * The guard needs distance value, speed value and time together. With, say, speed null and the
     * rest set, the method returns null. Both states go through PropertyState.parseState, speed
     * first and then distance, and the units go through their parse methods; none of these is
     * checked for null here.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull consumptionShortTermGeneral data) {
        return data.getdistanceValue() != null && data.getspeedValue() != null && data.gettime() != null ?
                new Pair<Class<? extends DataObject>, DataObject>(ConsumptionShortTermGeneral.class,
                        new ConsumptionShortTermGeneral(data.getdistanceValue(),
                                data.getspeedValue(),
                                data.gettime(),
                                PropertyState.parseState(data.getspeedValueState()),
                                PropertyState.parseState(data.getdistanceValueState()),
                                DistanceUnit.parseDistance(data.getdistanceUnit()),
                                SpeedUnit.parseSpeed(data.getspeedUnit()))) :
                null;
    }
}
