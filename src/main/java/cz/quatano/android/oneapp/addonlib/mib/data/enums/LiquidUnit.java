package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;
import cz.quatano.android.oneapp.addonlib.tools.MathUtils;
import cz.quatano.android.oneapp.addonlib.tools.UnitConstants;

/**
 * Volume units. Conversions between them go through liters.
 */
public enum LiquidUnit {
    liter,
    gallon_UK,
    gallon_US;

    /**
     * Convert litres to US gallons.
     *
     * @param liters Liters to convert to US gallons.
     * @return double US gallons
     */
    public static double convertLiterToGallonUS(final double liters) {
        // 1 liter to US gallons
        return MathUtils.round2Decimals(liters * UnitConstants.LITER_TO_GALLON_US);
    }

    /**
     * Convert litres to UK gallons.
     *
     * @param liters Liters to convert to UK gallons.
     * @return double UK gallons
     */
    public static double convertLiterToGallonUK(final double liters) {
        // 0.219969157 UK gallons per liter, so 10 L gives 2.2 after two-decimal rounding.
        return MathUtils.round2Decimals(liters * UnitConstants.LITER_TO_GALLON_UK);
    }

    /**
     * Compare equality of two volumes.
     *
     * @param v1     value of volume
     * @param unit   unit of volume
     * @param v2     value of volume
     * @param unit2  unit of volume
     * @return TRUE if volumes are equals
     */
    public static boolean compare(final double v1, final LiquidUnit unit, final double v2, final LiquidUnit unit2) {
        // Check if units matches
        if (unit == unit2) {
            // Just simple check of numbers
            return MathUtils.round2Decimals(v1) == MathUtils.round2Decimals(v2);
        } else {
            // Conversion
            double one;
            double two;
            one = convertToLiter(v1, unit);
            two = convertToLiter(v2, unit2);
            // The liter values are compared exactly, without the rounding applied when units
            // match, so tiny floating differences make volumes unequal.
            return one == two;
        }
    }

    /**
     * Convert a volume in the given unit to liters.
     *
     * @param value volume in the given unit
     * @param unit  liter, UK gallon or US gallon
     * @return double value in liters
     */
    public static double convertToLiter(final double value, final LiquidUnit unit) {
        // These results are not rounded, unlike the liter-to-gallon methods.
        switch (unit) {
            case liter:
                return value;
            case gallon_UK:
                return gallonsUkToLiters(value);
            case gallon_US:
                return gallonsUsToLiters(value);
            default:
                return -1;
        }
    }

    /**
     * Parse String to enum
     *
     * @return enum, or liter if not exists
     */
    public static LiquidUnit parseUnit(String value) {
        // The fallback is liter, so unknown strings are treated as liters rather than as missing
        // data.
        return EnumSerializer.parseEnum(LiquidUnit.class, liter, value);
    }

    /**
     * Convert <b>UK</b> gallons to liters
     *
     * @param ukGallons gallons
     * @return liters
     */
    public static double gallonsUkToLiters(final double ukGallons) {
        // 4.54609 liters per UK gallon, so 2 gallons gives 9.09218 L.
        return ukGallons * UnitConstants.GALLONS_UK_TO_LITTERS;
    }

    /**
     * Convert <b>US</b> gallons to liters
     *
     * @param usGallons gallons
     * @return liters
     */
    public static double gallonsUsToLiters(final double usGallons) {
        // 3.785412 liters per US gallon, so 2 gallons gives 7.570824 L.
        return usGallons * UnitConstants.GALLONS_US_TO_LITERS;
    }
}
