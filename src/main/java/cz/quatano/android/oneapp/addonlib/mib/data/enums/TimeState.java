/*
 * Lists the states of a service-due time; parseValue passes noData to EnumSerializer as the
 * default when parsing the string.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Enum for MHUI service time state
 */
public enum TimeState
{
    noData,
    not_calculated,
    service_in,
    service_ago;

    public static TimeState parseValue(String state)
    {
        return EnumSerializer.parseEnum(TimeState.class, TimeState.noData, state);
    }
}
