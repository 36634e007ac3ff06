/*
 * Wraps a yawRate record's rate in a YawRate addon object keyed by its class, passing the value
 * unchanged.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.YawRate;
import cz.sellania.mibcm.data.mib.yawRate;

public class YawRateListener extends MibDataListener<yawRate> {

    public YawRateListener() {
        super(yawRate.class);
    }

    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull yawRate mibData) {
        // Only a null rate is rejected; any other value is accepted with no range check.
        if (mibData.getyawRate() != null) {
            return new Pair<>(YawRate.class, new YawRate(mibData.getyawRate()));
        }
        return null;
    }
}
