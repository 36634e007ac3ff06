package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.Gear;

/**
 * Recommended gear for the driver to comfortably accelerate and economically change to higher gear or slow down smoothly and change to lower gear.
 * <p>
 * #recommended_gear = uint16_t (0:NoActiveGear | 1:1stGear | 2:2ndGear | 3:3rdGear | 4:4thGear | 5:5thGear |
 * 6:6thGear | 7:7thGear | 8:8thGear ...)
 */
public class RecommendedGear extends DataObject {
    /**
     * Holds the Gear enum rather than the raw number, where 0 means no active gear.
     */
    private final Gear mGear;

    public RecommendedGear(final Gear gear) {
        this.mGear = gear;
    }

    public Gear getGear() {
        return mGear;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        RecommendedGear object = (RecommendedGear) data;
        // Calls equals on the other object's gear, so a null gear there throws. The strict flag is
        // ignored.
        return object.getGear().equals(getGear());
    }
}
