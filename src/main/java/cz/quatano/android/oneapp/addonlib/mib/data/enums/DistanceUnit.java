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
 * Distance units with the string resource of their HTML symbol. All formats use "%,.0f", grouping
 * digits and dropping decimals, so 1234.6 is shown as "1,235" in an English locale.
 */
public enum DistanceUnit {
    km(R.string.unit_distance_km, "%,.0f", "%,.0f %s"),
    mi(R.string.unit_distance_mi, "%,.0f", "%,.0f %s"),
    noData(R.string.unit_distance_unknown, "%,.0f", "%,.0f %s");

    public final @StringRes int symbolsHtml;
    public final String valueFormat;
    public final String valueSymbolsFormat;

    DistanceUnit(@StringRes int symbolsHtml, String valueFormat, String valueSymbolsFormat) {
        this.symbolsHtml = symbolsHtml;
        this.valueFormat = valueFormat;
        this.valueSymbolsFormat = valueSymbolsFormat;
    }

    /**
     * Distance compare
     *
     * @param v1 Value One
     * @param u1 Unit One
     * @param v2 Value Two
     * @param u2 Unit Two
     * @return true if equals
     */
    public static boolean compare(double v1, DistanceUnit u1, double v2, DistanceUnit u2) {

        if (u1 == u2) {
            // For the same unit, values are compared after MathUtils.round2Decimals, not exactly.
            return !(MathUtils.round2Decimals(v1) != MathUtils.round2Decimals(v2));

        } else {
            // Different units are compared in kilometers
            try {
                // For different units, both values are converted to km and compared exactly,
                // without rounding. Any conversion failure, for example with noData, counts as not
                // equal.
                return !(convert(v1, u1, DistanceUnit.km) != convert(v2, u2, DistanceUnit.km));
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Parse String to enum
     *
     * @return enum, or noData if not exists
     */
    public static DistanceUnit parseDistance(String value) {
        // noData is the fallback passed to EnumSerializer.
        return EnumSerializer.parseEnum(DistanceUnit.class, noData, value);
    }

    /**
     * Convert value from one unit to another
     *
     * @param value value in source unit
     * @param from Primary unit
     * @param to Converted unit
     * @return value in target unit
     * @throws Exception when failed conversion
     */
    public static double convert(double value, DistanceUnit from, DistanceUnit to) throws Exception {

        // Validate primary unit
        DistanceUnit was;
        // Every source unit is first normalised to km. noData throws here.
        switch (from) {
            case km:
                was = DistanceUnit.km;
                break;
            case mi:
                was = DistanceUnit.km;
                // 1 mi is 1.609344 km.
                value *= UnitConstants.MILE_TO_KILOMETERS;
                break;
            default:
                throw new Exception(String.format("%s is not a valid unit", from.name()));
        }

        // Target unit ?
        switch (to) {
            case km:
                if (was == DistanceUnit.km) {
                    return value;
                }
                break;
            case mi:
                if (was == DistanceUnit.km) {
                    // This is the same factor used when normalising miles, so a km to mi to km
                    // round trip stays consistent.
                    return value / UnitConstants.MILE_TO_KILOMETERS;
                }
                break;
            default:
                // Only a noData target reaches this branch.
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
    public static Spanned[] format(Context ctx, double value, DistanceUnit from, AppUnitEnum toUnit) {

        // Unit which to convert
        DistanceUnit to;

        // What app unit do we need ?
        if (toUnit != null) {
            // METRIC maps to km and IMPERIAL to mi. Any other value, or null, maps to noData,
            // which makes convert throw.
            switch (toUnit) {
                case METRIC:
                    to = DistanceUnit.km;
                    break;
                case IMPERIAL:
                    to = DistanceUnit.mi;
                    break;
                default:
                    to = DistanceUnit.noData;
                    break;
            }
        } else {
            to = DistanceUnit.noData;
        }

        // Do conversion if needed
        try {
            // If conversion fails, value and from keep their input values, so the number is shown
            // in its source unit. from changes only after a successful conversion.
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
