package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.GearTransmissionMode;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.GearTransmission;
import cz.sellania.mibcm.data.mib.gearTransmissionMode;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain gearTransmissionMode} object
 */
public class GearTransmissionModeListener extends MibDataListener<gearTransmissionMode> {
    
    /**
     * Creates new instance of {@linkplain GearTransmissionModeListener} class
     */
    public GearTransmissionModeListener() {
        // DataListener receives the simple name "gearTransmissionMode" and the shared 500 ms
        // interval.
        super(gearTransmissionMode.class);
    }
    
    /**
     * Transforms changes of {@linkplain gearTransmissionMode} object to {@linkplain GearTransmissionMode} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull gearTransmissionMode data) {
        // This update is always published. A null mode is not filtered here; it is handed to
        // GearTransmission.parseGear, which alone decides the resulting value.
        return new Pair<Class<? extends DataObject>, DataObject>(GearTransmissionMode.class, new GearTransmissionMode(GearTransmission.parseGear(data.getmode())));
    }
}
