/*
 * Wraps a wheelAngle record's angle in a WheelAngle addon object keyed by its class, with no
 * conversion of the value.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.WheelAngle;
import cz.sellania.mibcm.data.mib.wheelAngle;

public class WheelsAngleListener extends MibDataListener<wheelAngle> {

    public WheelsAngleListener() {
        super(wheelAngle.class);
    }

    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull wheelAngle mibData) {
        // A null angle produces no pair rather than an addon object with an empty reading.
        if (mibData.getwheelAngle() != null) {
            return new Pair<>(WheelAngle.class, new WheelAngle(mibData.getwheelAngle()));
        }
        return null;
    }
}
