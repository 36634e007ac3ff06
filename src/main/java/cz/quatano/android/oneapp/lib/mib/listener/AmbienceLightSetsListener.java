/*
 * Turns an ambienceLight_sets reading of eight numeric sets into an AmbienceLightSets add-on value
 * paired with its class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.AmbienceLightSets;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.ambienceLight_sets;

public class AmbienceLightSetsListener extends MibDataListener<ambienceLight_sets> {

    /**
     * Constructor
     */
    public AmbienceLightSetsListener() {
        super(ambienceLight_sets.class);
    }

    /**
     * Each of the eight sets defaults to 0 when absent and is otherwise widened with
     * doubleValue(), so a pair is always returned.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull ambienceLight_sets code) {

        double set_1 = 0;
        if (code.getset_1() != null) {
            set_1 = code.getset_1().doubleValue();
        }

        double set_2 = 0;
        if (code.getset_2() != null) {
            set_2 = code.getset_2().doubleValue();
        }

        double set_3 = 0;
        if (code.getset_3() != null) {
            set_3 = code.getset_3().doubleValue();
        }

        double set_4 = 0;
        if (code.getset_4() != null) {
            set_4 = code.getset_4().doubleValue();
        }

        double set_5 = 0;
        if (code.getset_5() != null) {
            set_5 = code.getset_5().doubleValue();
        }

        double set_6 = 0;
        if (code.getset_6() != null) {
            set_6 = code.getset_6().doubleValue();
        }

        double set_7 = 0;
        if (code.getset_7() != null) {
            set_7 = code.getset_7().doubleValue();
        }

        double set_8 = 0;
        if (code.getset_8() != null) {
            set_8 = code.getset_8().doubleValue();
        }

        // Passed in the order set_1 to set_8. Example: only set_3 = 5 gives (0.0, 0.0, 5.0, 0.0,
        // 0.0, 0.0, 0.0, 0.0).
        return new Pair<>(AmbienceLightSets.class, new AmbienceLightSets(set_1, set_2, set_3, set_4,
                set_5, set_6, set_7, set_8));
    }
}
