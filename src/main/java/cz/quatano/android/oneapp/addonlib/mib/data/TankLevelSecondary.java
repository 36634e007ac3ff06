/*
 * Concrete TankLevel with no extra state, so it inherits equality unchanged.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

@SuppressWarnings("unused")
public class TankLevelSecondary extends TankLevel {

    public TankLevelSecondary(PropertyState state, double level) {
        super(state, level);
    }
}
