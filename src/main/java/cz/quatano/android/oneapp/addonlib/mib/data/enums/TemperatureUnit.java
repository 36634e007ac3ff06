package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spanned;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;
import cz.quatano.android.oneapp.addonlib.tools.MathUtils;

/**
 * Enum for MHUI temperature unit
 */
@SuppressWarnings("unused")
public enum TemperatureUnit
{
    C(R.string.unit_temperature_c, "%,.0f", "%,.0f %s"),
    F(R.string.unit_temperature_f, "%,.0f", "%,.0f %s");

    private TemperatureUnit(@StringRes int symbolsHtml, String valueFormat, String valueSymbolsFormat)
    {
        this.valueSymbolsFormat = valueSymbolsFormat;
        this.valueFormat = valueFormat;
        this.symbolsHtml = symbolsHtml;
    }

    /**
     * C is the fallback for strings that match no constant.
     */
    public static TemperatureUnit parseUnit(String unitStr)
    {
        return EnumSerializer.parseEnum(TemperatureUnit.class, TemperatureUnit.C, unitStr);
    }

    /**
     * Compare temperature values with units
     *  @param t1 temperature 1
     * @param unit1 unit of t1
     * @param t2 temperature 2
     * @param unit2 unit of t2
     */
    public static boolean compare(double t1, TemperatureUnit unit1, double t2, TemperatureUnit unit2)
    {
        // With equal units, both values are rounded to two decimals before the exact comparison.
        // With mixed units, Fahrenheit values are converted to Celsius (rounded by
        // fahrenheitToCelsius) and then compared exactly.
        if (unit1 == unit2)
        {
            return MathUtils.round2Decimals(t1) == MathUtils.round2Decimals(t2);
        }
        double t1Celsius = unit1 == F ?
                fahrenheitToCelsius(t1) : t1;
        double t2Celsius = unit2 == F ?
                fahrenheitToCelsius(t2) : t2;
        return t1Celsius == t2Celsius;
    }

    /**
     * Convert Celsius to Fahrenheit
     * °F = (9/5) * °C + 32
     *
     * @param c degrees Celsius
     * @return degrees Fahrenheit
     */
    static double celsiusToFahrenheit(double c)
    {
        // Example: 100 °C gives 100 / 5 × 9 + 32 = 212 °F. The result is rounded to two decimals,
        // so a round trip can drift by up to 0.01.
        return MathUtils.round2Decimals(c / 5d * 9d + 32);
    }

    /**
     * Convert Fahrenheit to Celsius
     * °C = (°F – 32) * 5/9
     *
     * @param f degrees Fahrenheit
     * @return degrees Celsius
     */
    static double fahrenheitToCelsius(double f)
    {
        // Example: 212 °F gives (212 − 32) × 5 / 9 = 100 °C, rounded to two decimals.
        return MathUtils.round2Decimals((f - 32) * 5 / 9);
    }

    /**
     * Konverze teploty do jednotek
     * Nastala-li chyba, je vyhozena výjimka
     *
     *
     * @param temp  teplota
     * @param typeFrom typ teploty muze nabyvat hodnoty { C, F}
     * @param typeTo typ teploty muze nabyvat hodnoty {C, F}
     */
    public static double convert( double temp, @NonNull TemperatureUnit typeFrom, @NonNull TemperatureUnit typeTo) throws Exception
    {
        TemperatureUnit tmp = typeFrom;

        switch (typeFrom)
        {
            case C:
                break;
            case F:
                temp = fahrenheitToCelsius(temp);
                // tmp records that the value is now in Celsius, so the second switch accepts it
                // for either target.
                tmp = C; // osetreni prechodu
                break;
            default:
                throw new Exception(String.format("%s is not a valid unit", typeFrom.name()));
        }

        switch (typeTo)
        {
            case C:
                if (tmp == C)
                {
                    return temp;
                }
                break;
            case F:
                if (tmp == C)
                {
                    return celsiusToFahrenheit(temp);
                }
                break;
            default:
                throw new Exception(String.format("%s is not a valid unit", tmp.name()));
        }
        throw new Exception(String.format("incompatible units %s - %s", typeFrom.name(), typeTo.name()));
    }

    public static Spanned[] format(final Context ctx, double value, TemperatureUnit unitFromCar, @Nullable AppTemperatureUnit appTemperatureUnit)
    {
        // The app preference wins over the car unit. A null preference keeps the car's unit.
        final TemperatureUnit tempUnit = appTemperatureUnit != null ? getUnit(appTemperatureUnit) : unitFromCar;
        TemperatureUnit unit = unitFromCar;
        // If convert throws, both the value and the unit stay in the car's unit, so the number and
        // the symbol always match.
        try
        {
            value = TemperatureUnit.convert(value, unitFromCar, tempUnit);
            unit = tempUnit;
        }
        catch (Exception e)
        {
            // in case of error, no conversion is done - that is correct behaviour
        }
        final String symbols = ctx.getString(unit.symbolsHtml);
        // Returns the number, the symbol, and the number with the symbol. Values show whole
        // degrees with grouping, e.g. 71.6 becomes "72".
        return new Spanned[] { Html.fromHtml(String.format(unit.valueFormat, value)),
                Html.fromHtml(symbols),
                Html.fromHtml(String.format(unit.valueSymbolsFormat, value, symbols)) };
    }

    /**
     * String representation of value according formatting
     */
    public final String valueFormat;
    /**
     * String representation of value + unit symbols according formatting
     */
    public final String valueSymbolsFormat;
    /**
     * String resource of symbol html
     */
    public final @StringRes int symbolsHtml;

    public static TemperatureUnit getUnit(final AppTemperatureUnit unitEnum)
    {
        switch (unitEnum)
        {
            // Every value other than FAHRENHEIT maps to C.
            default:
            case CELSIUS:
                return C;
            case FAHRENHEIT:
                return F;
        }

    }
}
