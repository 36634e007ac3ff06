/*
 * Turns each received oilLevel snapshot into an addon OilLevel pair, which the inherited
 * dataReceived posts to MibDataBus. Incomplete snapshots yield null and are dropped.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.OilLevel;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.LiquidUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.OilWarning;
import cz.sellania.mibcm.data.mib.oilLevel;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain oilLevel} object
 */
public class OilLevelListener extends MibDataListener<oilLevel> {
    
    /**
     * Creates new instance of {@linkplain OilLevelListener} class
     */
    public OilLevelListener() {
        // The base constructor registers under the class's simple name with the shared 500 ms
        // update interval.
        super(oilLevel.class);
    }
    
    /**
     * Transforms changes of {@linkplain oilLevel} object to {@linkplain OilLevel} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull oilLevel data) {
        // These four boxed values are unboxed into primitives below, so a null in any of them
        // would throw; returning null instead makes dataReceived skip the notification.
        if (data.getshowBargraph() == null || data.getsystemAvailable() == null || data.getlevel() == null || data.getrefillVolume() == null) {
            return null;
        }
        double level = data.getlevel();
        double refillVolume = data.getrefillVolume();
        // The unit and the warnings are not part of the null check; their raw values go straight
        // to the enum parsers.
        LiquidUnit refillVolumeUnit = LiquidUnit.parseUnit(data.getrefillVolumeUnit());
        boolean showBargraph = data.getshowBargraph();
        boolean systemAvailable = data.getsystemAvailable();
        OilWarning warnings = OilWarning.parseWarning(data.getwarnings());
        
        // The first slot names the addon type that the second slot holds.
        return new Pair<Class<? extends DataObject>, DataObject>(OilLevel.class, new OilLevel(level, refillVolume, refillVolumeUnit, showBargraph, systemAvailable, warnings));
    }
}
