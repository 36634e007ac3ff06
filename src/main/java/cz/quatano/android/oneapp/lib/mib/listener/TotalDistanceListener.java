/*
 * Converts a totalDistance record into a TotalDistance addon object keyed by that class, pairing
 * the parsed unit with the distance value; a record with no distance value produces null.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.sellania.mibcm.data.mib.totalDistance;

public class TotalDistanceListener extends MibDataListener<totalDistance> {

    public TotalDistanceListener() {
        super(totalDistance.class);
    }

    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull totalDistance mibData) {
        // Only the value is required; the unit goes to DistanceUnit.parseDistance unchecked, so
        // that method decides what a null unit becomes.
        if (mibData.getdistanceValue() != null) {
            return new Pair<>(TotalDistance.class,
                    new TotalDistance(DistanceUnit.parseDistance(mibData.getunit()), mibData.getdistanceValue()));
        }
        return null;
    }

}
