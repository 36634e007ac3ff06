package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.LongTermConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.sellania.mibcm.data.mib.longTermConsumptionSecondary;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain longTermConsumptionSecondary} object
 */
public class LongTermConsumptionSecondaryListener extends MibDataListener<longTermConsumptionSecondary> {
    
    /**
     * Creates new instance of {@linkplain LongTermConsumptionSecondaryListener} class
     */
    public LongTermConsumptionSecondaryListener() {
        // DataListener receives the simple name "longTermConsumptionSecondary"; primary
        // consumption uses a separate listener with the same mapping.
        super(longTermConsumptionSecondary.class);
    }
    
    /**
     * Transforms changes of {@linkplain longTermConsumptionSecondary} object to {@linkplain LongTermConsumptionSecondary} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull longTermConsumptionSecondary data) {
        // Only the value is required. State and unit are not checked and go straight to
        // PropertyState.parseState and ConsumptionUnit.parseUnit, even when they are missing.
        if (data.getvalue() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(LongTermConsumptionSecondary.class, new LongTermConsumptionSecondary(data.getvalue(), PropertyState.parseState(data.getstate()), ConsumptionUnit.parseUnit(data.getunit())));
    }
}
