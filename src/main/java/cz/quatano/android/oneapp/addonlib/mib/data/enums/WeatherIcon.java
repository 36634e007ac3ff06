/*
 * Pairs each weather icon code with a large and a small drawable, and resolves which icon to show
 * from an icon code, a weather state and a night flag. parseWeatherIcon tries the code first, then
 * maps the state to a day or night icon. It returns icon_unknown when neither gives a match.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import android.support.annotation.DrawableRes;

import cz.quatano.android.oneapp.addonlib.R;

@SuppressWarnings("unused")
/**
 * Enum of weather icons
 */
public enum WeatherIcon
{
    icon_01n(R.drawable.ic_01_n, R.drawable.ic_01_n_small),
    icon_02n(R.drawable.ic_02_n, R.drawable.ic_02_n_small),
    icon_03n(R.drawable.ic_03_n, R.drawable.ic_03_n_small),
    icon_04n(R.drawable.ic_04_n, R.drawable.ic_04_n_small),
    icon_09n(R.drawable.ic_09_n, R.drawable.ic_09_n_small),
    icon_10n(R.drawable.ic_10_n, R.drawable.ic_10_n_small),
    icon_11n(R.drawable.ic_11_n, R.drawable.ic_11_n_small),
    icon_13n(R.drawable.ic_13_n, R.drawable.ic_13_n_small),
    icon_50n(R.drawable.ic_50_n, R.drawable.ic_50_n_small),
    icon_01d(R.drawable.ic_01_d, R.drawable.ic_01_d_small),
    icon_02d(R.drawable.ic_02_d, R.drawable.ic_02_d_small),
    icon_03d(R.drawable.ic_03_d, R.drawable.ic_03_d_small),
    icon_04d(R.drawable.ic_04_d, R.drawable.ic_04_d_small),
    icon_09d(R.drawable.ic_09_d, R.drawable.ic_09_d_small),
    icon_10d(R.drawable.ic_10_d, R.drawable.ic_10_d_small),
    icon_11d(R.drawable.ic_11_d, R.drawable.ic_11_d_small),
    icon_13d(R.drawable.ic_13_d, R.drawable.ic_13_d_small),
    icon_50d(R.drawable.ic_50_d, R.drawable.ic_50_d_small),
    icon_unknown(R.drawable.ic_weather_unknown, R.drawable.ic_weather_unknown_small);

    WeatherIcon(final @DrawableRes int bigIcon, final @DrawableRes int smallIcon)
    {
        this.mBigIcon = bigIcon;
        this.mSmallIcon = smallIcon;
    }

    /**
     * Drawable resource ids; each constant supplies both sizes.
     */
    public final @DrawableRes int mBigIcon;
    public final @DrawableRes int mSmallIcon;

    public static WeatherIcon parseWeatherIcon(final String iconCode, final WeatherState weatherState, final Boolean isNight)
    {
        if (iconCode != null)
        {
            try
            {
                // A code such as "10d" resolves to icon_10d by constant name. valueOf throws for a
                // name with no matching constant, and the catch swallows that so the weather state
                // is tried next.
                return valueOf("icon_" + iconCode);
            }
            catch (Throwable e)
            {
                // icon not found
            }
        }
        if (weatherState != null)
        {
            // A null flag counts as day. The check also keeps the ternaries below from unboxing
            // null.
            final Boolean night = isNight != null ? isNight : false;

            // Drizzle and Rain share one icon, and Extreme, Atmosphere and Additional share
            // another. Unknown falls through to icon_unknown.
            switch (weatherState)
            {
                case Thunderstorm:
                    return night ? icon_11n : icon_11d;
                case Drizzle:
                case Rain:
                    return night ? icon_09n : icon_09d;
                case Snow:
                    return night ? icon_13n : icon_13d;
                case Clear:
                    return night ? icon_01n : icon_01d;
                case Clouds:
                    return night ? icon_03n : icon_03d;
                case Extreme:
                case Atmosphere:
                case Additional:
                    return night ? icon_04n : icon_04d;
                default:
                case Unknown:
                    break;
            }
        }
        return icon_unknown;
    }
}
