/*
 * Does the same as the primary tank listener for the secondary tank: a tankLevelSecondary record
 * becomes a TankLevelSecondary addon object keyed by its class, or null when the level is absent.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.sellania.mibcm.data.mib.tankLevelSecondary;

public class TankLevelSecondaryListener extends MibDataListener<tankLevelSecondary> {

    public TankLevelSecondaryListener() {
        // Passes the raw record class up to MibDataListener, matching the type parameter.
        super(tankLevelSecondary.class);
    }

    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull tankLevelSecondary mibData) {
        if (mibData.getlevel() != null) {
            return new Pair<>(TankLevelSecondary.class,
                    new TankLevelSecondary(PropertyState.parseState(mibData.getstate()), mibData.getlevel()));
        }
        // A null level gives null rather than an addon object that holds no reading.
        return null;
    }
}
