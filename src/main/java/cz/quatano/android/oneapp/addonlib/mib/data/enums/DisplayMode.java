/*
 * A day or night display mode read from text; NotActive is passed to EnumSerializer as the default
 * constant.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

public enum DisplayMode {
    DayMode,
    NightMode,
    NotActive;

    public static DisplayMode parseMode(String text) {
        return EnumSerializer.parseEnum(DisplayMode.class, NotActive, text);
    }
}
