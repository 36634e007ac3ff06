/*
 * Converts a raw engine displacement reading from the MIB into a CombustionEngineDisplacement
 * addon object, returned together with that class as the pair's key.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CombustionEngineDisplacement;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.combustionEngineDisplacement;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.CombustionEngineDisplacement} MIB data listener
 */

public class CombustionEngineDisplacementListener extends MibDataListener<combustionEngineDisplacement> {
    /**
     * Gives the base listener the raw combustionEngineDisplacement class that this listener is
     * typed on.
     */
    public CombustionEngineDisplacementListener() {
        super(combustionEngineDisplacement.class);
    }

    /**
     * Only the displacement field is checked. When it is null the method returns null; otherwise
     * the value is passed as it is to the new addon object, with no unit or state added.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull combustionEngineDisplacement data) {
        return data.getdisplacement() != null ? new Pair<Class<? extends DataObject>, DataObject>(CombustionEngineDisplacement.class, new CombustionEngineDisplacement(data.getdisplacement())) : null;
    }
}
