/*
 * Converts a shortTermConsumptionSecondary message into a ShortTermConsumptionSecondary data
 * object paired with that class. It follows the same value, state and unit mapping as the primary
 * consumption listener.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.ShortTermConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.sellania.mibcm.data.mib.shortTermConsumptionSecondary;

public class ShortTermConsumptionSecondaryListener extends MibDataListener<shortTermConsumptionSecondary>
{

    public ShortTermConsumptionSecondaryListener()
    {
        super(shortTermConsumptionSecondary.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(
            @NonNull shortTermConsumptionSecondary pigeonData)
    {
        // Null is returned when the value is missing. Otherwise the state string goes through
        // PropertyState.parseState and the unit through ConsumptionUnit.parseUnit, and both are
        // passed after the value in state-then-unit order.
        if (pigeonData.getvalue() != null)
        {
            return new Pair<>(ShortTermConsumptionSecondary.class,
                    new ShortTermConsumptionSecondary(pigeonData.getvalue(),
                            PropertyState.parseState(pigeonData.getstate()),
                            ConsumptionUnit.parseUnit(pigeonData.getunit())));
        }
        return null;
    }
}
