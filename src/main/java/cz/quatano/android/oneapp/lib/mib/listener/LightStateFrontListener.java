package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.LightStateFront;
import cz.sellania.mibcm.data.mib.lightState_front;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain lightState_front} object
 */
public class LightStateFrontListener extends MibDataListener<lightState_front> {
    
    /**
     * Creates new instance of {@linkplain LightStateFrontListener} class
     */
    public LightStateFrontListener() {
        super(lightState_front.class);
    }
    
    /**
     * Transforms changes of {@linkplain lightState_front} object to {@linkplain LightStateFront} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull lightState_front data) {
        // Each missing flag counts as false (off), so this state is published on every update,
        // even when only some lights are reported.
        boolean lowBeamHeadlight = data.getlowBeamHeadlight() != null ? data.getlowBeamHeadlight() : false;
        boolean highBeamHeadlight = data.gethighBeamHeadlight() != null ? data.gethighBeamHeadlight() : false;
        boolean fogLight = data.getfogLight() != null ? data.getfogLight() : false;
        boolean daytimeRunningLight = data.getdaytimeRunningLight() != null ? data.getdaytimeRunningLight() : false;
        
        // The argument order is low beam, high beam, fog, daytime running. All four are booleans,
        // so a swapped pair still compiles.
        return new Pair<Class<? extends DataObject>, DataObject>(LightStateFront.class, new LightStateFront(lowBeamHeadlight, highBeamHeadlight, fogLight, daytimeRunningLight));
    }
}
