/*
 * Lists the clock display formats; parseUnit passes format_24h to EnumSerializer as the default
 * when parsing the string.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Enum for MHUI time format
 */
public enum  TimeFormat
{
    format_24h,
    format_12AMPM;

    public static TimeFormat parseUnit(String unitStr)
    {
        return EnumSerializer.parseEnum(TimeFormat.class, TimeFormat.format_24h, unitStr);
    }
}
