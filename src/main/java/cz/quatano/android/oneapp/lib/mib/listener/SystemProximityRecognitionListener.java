/*
 * Converts a System_ProximityRecognition message into a SystemProximityRecognition data object
 * carrying its in-range value. The object is paired with that class as the key for the
 * MibDataListener base.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.SystemProximityRecognition;
import cz.sellania.mibcm.data.mib.System_ProximityRecognition;

public class SystemProximityRecognitionListener extends MibDataListener<System_ProximityRecognition>
{

    public SystemProximityRecognitionListener()
    {
        super(System_ProximityRecognition.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(
            @NonNull System_ProximityRecognition pigeonData)
    {
        // When the in-range value is null, the method returns null instead of using a default.
        // This differs from the parking brake and reverse gear listeners, which treat a missing
        // flag as false.
        if (pigeonData.getInRange() != null)
        {
            return new Pair<>(SystemProximityRecognition.class,
                    new SystemProximityRecognition(pigeonData.getInRange()));
        }
        return null;
    }
}
