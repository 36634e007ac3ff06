package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.LongTermConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.sellania.mibcm.data.mib.longTermConsumptionPrimary;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain longTermConsumptionPrimary} object
 */
public class LongTermConsumptionPrimaryListener extends MibDataListener<longTermConsumptionPrimary> {
    
    /**
     * Creates new instance of {@linkplain LongTermConsumptionPrimaryListener} class
     */
    public LongTermConsumptionPrimaryListener() {
        // DataListener receives the simple name "longTermConsumptionPrimary"; secondary
        // consumption uses a separate listener with the same mapping.
        super(longTermConsumptionPrimary.class);
    }
    
    /**
     * Transforms changes of {@linkplain longTermConsumptionPrimary} object to {@linkplain LongTermConsumptionPrimary} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull longTermConsumptionPrimary data) {
        // Only the value is required. State and unit are not checked and go straight to
        // PropertyState.parseState and ConsumptionUnit.parseUnit, even when missing.
        if (data.getvalue() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(LongTermConsumptionPrimary.class, new LongTermConsumptionPrimary(data.getvalue(), PropertyState.parseState(data.getstate()), ConsumptionUnit.parseUnit(data.getunit())));
    }
}
