/*
 * A clutch state read from text; parseValue delegates to EnumSerializer and passes noData as the
 * default constant.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

public enum ClutchState {
    not_clutchedIn,
    clutchedIn,
    noData;

    public static ClutchState parseValue(String name) {
        return EnumSerializer.parseEnum(ClutchState.class, noData, name);
    }
}
