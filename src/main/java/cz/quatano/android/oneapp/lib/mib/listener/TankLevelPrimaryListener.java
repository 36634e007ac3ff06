/*
 * Turns each tankLevelPrimary record into a TankLevelPrimary addon object paired with its class,
 * so the value can be looked up by type; a record without a level yields no pair.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.sellania.mibcm.data.mib.tankLevelPrimary;

public class TankLevelPrimaryListener extends MibDataListener<tankLevelPrimary> {

    public TankLevelPrimaryListener() {
        super(tankLevelPrimary.class);
    }

    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull tankLevelPrimary mibData) {
        // Only the level is checked; the raw state goes to PropertyState.parseState as received.
        if (mibData.getlevel() != null) {
            return new Pair<>(TankLevelPrimary.class,
                    new TankLevelPrimary(PropertyState.parseState(mibData.getstate()), mibData.getlevel()));
        }
        return null;
    }
}
