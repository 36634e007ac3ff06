/*
 * Converts a recommendedGear message into a RecommendedGear data object, keyed by
 * RecommendedGear.class, holding the gear parsed by Gear.parseGear.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.RecommendedGear;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Gear;
import cz.sellania.mibcm.data.mib.recommendedGear;

public class RecommendedGearListener extends MibDataListener<recommendedGear>
{

    public RecommendedGearListener()
    {
        super(recommendedGear.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull recommendedGear pigeonData)
    {
        // No null check is made here. The raw recommendedGear field goes straight to
        // Gear.parseGear, and a pair is returned for every message.
        return new Pair<>(RecommendedGear.class,
                new RecommendedGear(Gear.parseGear(pigeonData.getrecommendedGear())));
    }
}
