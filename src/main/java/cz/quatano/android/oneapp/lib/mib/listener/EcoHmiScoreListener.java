package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EcoHmiScore;
import cz.sellania.mibcm.data.mib.EcoHMI_Score;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain EcoHMI_Score} object
 */
public class EcoHmiScoreListener extends MibDataListener<EcoHMI_Score> {
    
    /**
     * Creates new instance of {@linkplain EcoHmiScoreListener} class
     */
    public EcoHmiScoreListener() {
        // DataListener receives the simple name "EcoHMI_Score" together with the 500 ms interval
        // set once in MibDataListener.
        super(EcoHMI_Score.class);
    }
    
    /**
     * Transforms changes of {@linkplain EcoHMI_Score} object to {@linkplain EcoHmiScore} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull EcoHMI_Score data) {
        // Both averages are required together; an update missing either one returns null, so
        // MibDataListener publishes nothing for it.
        if (data.getAvgShort() == null || data.getAvgTrip() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(EcoHmiScore.class, new EcoHmiScore(data.getAvgShort(), data.getAvgTrip()));
    }
}
