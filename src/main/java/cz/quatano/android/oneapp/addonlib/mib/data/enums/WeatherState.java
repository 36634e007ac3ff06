/*
 * Lists weather states. fromInt returns the constant at the given declaration position, so
 * reordering the constants changes the mapping; out-of-range numbers give Unknown.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

/**
 * Enum for MIB weather state
 */
public enum  WeatherState
{
    Thunderstorm,
    Drizzle,
    Rain,
    Snow,
    Atmosphere,
    Clear,
    Clouds,
    Extreme,
    Additional,
    Unknown;

    public static WeatherState fromInt(int ordinal)
    {
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : Unknown;
    }
}
