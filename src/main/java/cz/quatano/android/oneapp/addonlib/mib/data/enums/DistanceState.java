/*
 * Distance status values; parseValue delegates to EnumSerializer and passes noData, the first
 * constant, as the default.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

public enum DistanceState {
    noData,
    not_calculated,
    service_in,
    service_ago;

    public static DistanceState parseValue(String name) {
        return EnumSerializer.parseEnum(DistanceState.class, noData, name);
    }
}
