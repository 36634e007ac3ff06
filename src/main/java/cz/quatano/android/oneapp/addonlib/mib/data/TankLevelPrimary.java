/*
 * Concrete TankLevel with no extra state, so it inherits equality unchanged.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

@SuppressWarnings("unused")
public class TankLevelPrimary extends TankLevel {

    public TankLevelPrimary(PropertyState state, double level) {
        super(state, level);
    }
}
