/*
 * Turns a shortTermConsumptionPrimary message into a ShortTermConsumptionPrimary data object keyed
 * by its class. The constructor hands the message class to MibDataListener. createAddonPair builds
 * the object only once a consumption value is present.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.ShortTermConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.sellania.mibcm.data.mib.shortTermConsumptionPrimary;

public class ShortTermConsumptionPrimaryListener extends MibDataListener<shortTermConsumptionPrimary>
{

    public ShortTermConsumptionPrimaryListener()
    {
        super(shortTermConsumptionPrimary.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(
            @NonNull shortTermConsumptionPrimary pigeonData)
    {
        // With no value, the result is null. The constructor arguments come in this order: value,
        // then state parsed by PropertyState.parseState, then unit parsed by
        // ConsumptionUnit.parseUnit. This differs from the temperature listeners, which pass the
        // unit before the state.
        if (pigeonData.getvalue() != null)
        {
            return new Pair<>(ShortTermConsumptionPrimary.class,
                    new ShortTermConsumptionPrimary(pigeonData.getvalue(),
                            PropertyState.parseState(pigeonData.getstate()),
                            ConsumptionUnit.parseUnit(pigeonData.getunit())));
        }
        return null;
    }
}
