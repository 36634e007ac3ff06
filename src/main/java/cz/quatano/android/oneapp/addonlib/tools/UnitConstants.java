/*
 * Holds fixed multipliers and divisors for converting distance, volume, fuel and energy
 * consumption, pressure, speed, mass and temperature between units; with no methods, callers apply
 * each factor themselves.
 */
package cz.quatano.android.oneapp.addonlib.tools;

public class UnitConstants {

    public static final double KILOMETER_TO_MILES = 0.6213592233009708;

    public static final double MILE_TO_KILOMETERS = 1.609344;

    /**
     * Equals MILE_TO_KILOMETERS divided by CUBIC_YARD_TO_METERS to about six digits; the next
     * constant is its reciprocal.
     */
    public static final double MILE_TO_KILOMETERS_AND_CUBIC_YARD_TO_METERS = 2.1049424814458506;

    public static final double CUBIC_YARD_TO_METERS_AND_MILE_TO_KILOMETERS = 0.47507236364630556;

    public static final double LITTER_TO_US_GALLONS = 0.264172052;

    public static final double GALLONS_US_TO_LITERS = 3.785412;

    public static final double LITER_TO_GALLON_US = 0.264172052;

    public static final double LITER_TO_GALLON_UK = 0.219969157;

    public static final double GALLONS_UK_TO_LITTERS = 4.54609;

    public static final double LITER_PER_100KM_TO_KM_PER_LITER = 100;

    /**
     * Litres per 100 km and miles per gallon are inverse measures, so this divides: 5 L/100 km
     * gives 235.215 / 5 ≈ 47.04 US mpg.
     */
    public static final double LITER_PER_100KM_TO_US_MPG = 235.215;

    public static final double LITER_PER_100KM_TO_UK_MPG = 282.481;

    public static final double CNG_CUBIC_METER_TO_KG = 0.654;

    public static final double LPG_CUBIC_METER_TO_KG = 1.89;

    public static final double KWH_PER_100KM_TO_KWH_PER_MILES = 1.609375;

    public static final double KWH_PER_100KM_TO_MILES_PER_KWH = 62.136;

    public static final double KWH_PER_100KM_TO_KM_PER_KWH = 100.0;

    public static final double BAR_TO_PSI = 14.503773;

    public static final double BAR_TO_KPA = 100;

    public static final double KPA_TO_BAR = 0.01;

    public static final double PSI_TO_BAR = 0.0689476;

    public static final double MPS_KMH = 3.6;

    public static final double MPS_MPH = 2.23694;

    public static final double KMH_MPH = 0.621371192;

    public static final double KMH_TO_MPH = 0.6213592233009708;

    public static final double HUNDRED_KILOMETERS = 100;

    public static final double KG_TO_POUNDS = 2.20462262;

    /**
     * Equals KG_TO_POUNDS times MILE_TO_KILOMETERS to about six digits, while the next constant
     * equals POUND_TO_KGS divided by MILE_TO_KILOMETERS.
     */
    public static final double KG_TO_POUNDS_AND_MILE_TO_KILOMETERS = 3.54799618576128;

    public static final double POUNDS_TO_KGS_AND_MILE_TO_KILOMETERS = 0.28184923173665793;

    public static final double CUBIC_METER_TO_YARDS = 1.307951;

    public static final double CUBIC_YARD_TO_METERS = 0.764554858;

    public static final double POUND_TO_KGS = 0.45359237;

    /**
     * Fahrenheit is Celsius times this factor plus the next constant, so 20 °C gives 20 × 1.8 + 32
     * = 68 °F.
     */
    public static final double CELSIUS_TO_FAHRENHEIT_PART_ONE = 1.8;

    public static final double CELSIUS_TO_FAHRENHEIT_PART_TWO = 32.0;

}
