/*
 * Lists the validity states of a temperature reading; parseState passes invalid to EnumSerializer
 * as the default when parsing the string.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Enum for MHUI temperature state
 */
public enum TemperatureState
{
    initial,
    valid,
    invalid;

    public static TemperatureState parseState(String tempState)
    {
        return EnumSerializer.parseEnum(TemperatureState.class, TemperatureState.invalid, tempState);
    }
}
