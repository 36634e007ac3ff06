package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spanned;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;
import cz.quatano.android.oneapp.addonlib.tools.MathUtils;
import cz.quatano.android.oneapp.addonlib.tools.UnitConstants;

/**
 * There is no noData constant. parseSpeed falls back to kmh, and format falls back to the source
 * unit.
 */
public enum SpeedUnit {
    kmh(R.string.unit_speed_kmh, "%,.0f", "%,.0f %s"),
    mph(R.string.unit_speed_mph, "%,.0f","%,.0f %s"),
    mps(R.string.unit_speed_ms, "%,.0f","%,.0f %s");

    public final @StringRes int symbolsHtml;
    public final String valueFormat;
    public final String valueSymbolsFormat;

    SpeedUnit(@StringRes int symbolsHtml, String valueFormat, String valueSymbolsFormat) {
        this.symbolsHtml = symbolsHtml;
        this.valueFormat = valueFormat;
        this.valueSymbolsFormat = valueSymbolsFormat;
    }

    /**
     * We need to convert km/h to mph
     *
     * @param KMPerHour requested conversion km/h to mph
     * @return double value in mph
     */
    public static double convertKmPerHToMph(final double KMPerHour) {
        // 0.6213592233009708 mph per km/h, so 100 km/h becomes 62.14 mph.
        return MathUtils.round2Decimals(KMPerHour * UnitConstants.KMH_TO_MPH);
    }

    /**
     * Value * 3,6
     *
     * @param Meters speed in m/s
     * @return Value in km/h.
     */
    public static double metersToKilometers(final double Meters) {
        // 10 m/s becomes 36.0 km/h.
        return MathUtils.round2Decimals(Meters * UnitConstants.MPS_KMH);
    }

    /***
     * Convert Miles to kilometers based on division by 0,621371192 which is 1 km in miles.
     *
     * @param Miles speed in mph
     * @return speed in km/h
     */
    public static double milesToKilometers(final double Miles) {
        // This divides by 0.621371192, a different constant from convertKmPerHToMph. 60 mph
        // becomes 96.56 km/h.
        return MathUtils.round2Decimals(Miles / UnitConstants.KMH_MPH);
    }

    /**
     * Value / 3,6
     *
     * @param Kilometers Conversion to m/s
     * @return value in m/s.
     */
    public static double kilometersToMeters(final double Kilometers) {
        // 100 km/h becomes 27.78 m/s.
        return MathUtils.round2Decimals(Kilometers / UnitConstants.MPS_KMH);
    }

    /**
     * 1 m/s is equal 2,23694 mph.
     *
     * @param Meters Conversion of m/s to mph.
     * @return Double value in mph
     */
    public static double metersToMiles(final double Meters) {
        // 10 m/s becomes 22.37 mph.
        return MathUtils.round2Decimals(Meters * UnitConstants.MPS_MPH);
    }

    /**
     * Get value of kilometers in miles based on transform of kilometers to meters
     * and meters to miles
     *
     * @param kilometers speed in km/h
     * @return speed in mph
     */
    public static double kilometersToMiles(final double kilometers) {
        // This goes through m/s with rounding at each step: 100 km/h becomes 27.78 m/s, then 62.14
        // mph.
        return MathUtils.round2Decimals(metersToMiles(kilometersToMeters(kilometers)));
    }

    /**
     * @param miles speed in mph
     * @return speed in m/s
     */
    public static double milesToMeters(final double miles) {
        // Rounds twice: 60 mph becomes 96.56 km/h, then 26.82 m/s.
        return MathUtils.round2Decimals(milesToKilometers(miles) / UnitConstants.MPS_KMH);
    }


    /**
     * Compare whether one speed is same as second one.
     *
     * @param value    value of first speed
     * @param unit     unit of first speed
     * @param value2   value of second speed
     * @param unit2    unit of second speed
     * @return TRUE if speeds are equals
     */
    public static boolean compare(final double value, final SpeedUnit unit, final double value2, final SpeedUnit unit2) {
        // Check if units matches
        if (unit == unit2) {
            // Just simple check of numbers
            return MathUtils.round2Decimals(value) == MathUtils.round2Decimals(value2);
        } else {
            // Conversion
            double one;
            double two;
            // Both speeds are normalised to m/s with rounding at each step and then compared
            // exactly. 100 km/h and 62.14 mph both become 27.78 m/s and compare equal.
            one = convertToMeters(value, unit);
            two = convertToMeters(value2, unit2);
            return one == two;
        }
    }

    /**
     * Helper for unification of speed base unit
     *
     * @param value speed
     * @param unit  value
     * @return the speed in m/s
     */
    private static double convertToMeters(final double value, final SpeedUnit unit) {
        switch (unit) {
            case mps:
                return value;
            case mph:
                return milesToMeters(value);
            case kmh:
                return kilometersToMeters(value);
            default:
                return -1;
        }
    }

    /**
     * Parse String to enum
     *
     * @return enum, or kmh if not exists
     */
    public static SpeedUnit parseSpeed(String value) {
        // kmh is the fallback for unknown strings.
        return EnumSerializer.parseEnum(SpeedUnit.class, kmh, value);
    }

    /**
     * Convert value from one unit to another
     *
     * @param value value in source unit
     * @param from  Primary unit
     * @param to    Converted unit
     * @return value in target unit
     * @throws Exception when failed conversion
     */
    public static double convert(double value, SpeedUnit from, SpeedUnit to) throws Exception {
        SpeedUnit was;
        // Every source unit is first normalised to km/h. Each helper rounds to two decimals, so a
        // conversion can be rounded several times.
        switch (from) {
            case mps:
                was = SpeedUnit.kmh;
                // 5 m/s becomes 18.0 km/h.
                value = metersToKilometers(value);
                break;
            case mph:
                was = SpeedUnit.kmh;
                value = milesToKilometers(value);
                break;
            case kmh:
                was = SpeedUnit.kmh;
                break;
            default:
                throw new Exception(String.format("%s is not a valid unit", from.name()));
        }

        // Target unit ?
        switch (to) {
            case mps:
                if (was == SpeedUnit.kmh) {
                    return kilometersToMeters(value);
                }
                break;
            case mph:
                if (was == SpeedUnit.kmh) {
                    // This goes through m/s, adding another rounding step.
                    return kilometersToMiles(value);
                }
                break;
            case kmh:
                if (was == SpeedUnit.kmh) {
                    return value;
                }
                break;
            default:
                throw new Exception(String.format("%s is not a valid unit", was.name()));
        }

        // Something wrong
        throw new Exception(String.format("incompatible units %s - %s", from.name(), to.name()));
    }

    /**
     * Format a value with symbols into 3x TextViews (or Spannables)
     *
     * @return Value, Symbols, Value + Symbols
     */
    public static Spanned[] format(Context ctx, double value, SpeedUnit from, AppUnitEnum toUnit) {

        // Unit which to convert
        SpeedUnit to;

        // What app unit do we need ?
        if (toUnit != null) {
            // METRIC maps to kmh and IMPERIAL to mph. Otherwise to stays the source unit, but
            // convert still runs, so an mps value passes through km/h and comes back rounded.
            switch (toUnit) {
                case METRIC:
                    to = SpeedUnit.kmh;
                    break;
                case IMPERIAL:
                    to = SpeedUnit.mph;
                    break;
                default:
                    to = from;
                    break;
            }
        } else {
            to = from;
        }

        // Do conversion if needed
        try {
            // If conversion fails, value and from keep their input values. "%,.0f" then drops
            // decimals, so 27.78 is shown as "28".
            value = convert(value, from, to);
            from = to;
        } catch (Exception ignored) {
        }

        // Get the unit symbol
        String symbol = ctx.getString(from.symbolsHtml);

        // Format value and/or symbols
        return new Spanned[]{
                Html.fromHtml(String.format(from.valueFormat, value)),
                Html.fromHtml(symbol),
                Html.fromHtml(String.format(from.valueSymbolsFormat, value, symbol))
        };
    }
}
