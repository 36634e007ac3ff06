/*
 * Describes the temperature units a car can report, each with a string resource for the symbol and
 * format patterns, and converts and formats readings for display. convert goes through Celsius
 * using the rounding helpers in TemperatureUnit. format picks the target unit from the app's
 * temperature setting, then calls convert. If convert throws, format falls back to the car's own
 * unit and value.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spanned;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Enum for MHUI2 temperature unit
 */
public enum TemperatureUnit2
{
    celsius(R.string.unit_temperature_c, "%,.0f", "%,.0f %s"),
    fahrenheit(R.string.unit_temperature_f, "%,.0f", "%,.0f %s"),
    noData(R.string.unit_temperature_unknown, "%,.0f", "%,.0f %s");

    private TemperatureUnit2(@StringRes int symbolsHtml, String valueFormat, String valueSymbolsFormat)
    {
        this.valueSymbolsFormat = valueSymbolsFormat;
        this.valueFormat = valueFormat;
        this.symbolsHtml = symbolsHtml;
    }

    public static TemperatureUnit2 parseUnit(String unitStr)
    {
        // Passes noData to EnumSerializer as the default.
        return EnumSerializer.parseEnum(TemperatureUnit2.class, TemperatureUnit2.noData, unitStr);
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
    public static double convert( double temp, @NonNull TemperatureUnit2 typeFrom, @NonNull TemperatureUnit2 typeTo) throws Exception
    {
        // tmp tracks the unit the value is held in after the first switch. Both valid sources end
        // as celsius, so the second switch only converts out of Celsius.
        TemperatureUnit2 tmp = typeFrom;

        switch (typeFrom)
        {
            case celsius:
                break;
            // fahrenheitToCelsius rounds to two decimals; for example 212 gives (212 - 32) * 5 / 9
            // = 100.
            case fahrenheit:
                temp = TemperatureUnit.fahrenheitToCelsius(temp);
                tmp = celsius; // osetreni prechodu
                break;
            // noData as the source throws here, and format catches it and shows the value
            // unconverted.
            default:
                throw new Exception(String.format("%s is not a valid unit", typeFrom.name()));
        }

        switch (typeTo)
        {
            case celsius:
                if (tmp == celsius)
                {
                    return temp;
                }
                break;
            // Fahrenheit to Fahrenheit goes through Celsius with rounding at each step: 70 gives
            // 21.11, then 21.11 / 5 * 9 + 32 = 69.998, which rounds to 70.0.
            case fahrenheit:
                if (tmp == celsius)
                {
                    return TemperatureUnit.celsiusToFahrenheit(temp);
                }
                break;
            default:
                throw new Exception(String.format("%s is not a valid unit", tmp.name()));
        }
        throw new Exception(String.format("incompatible units %s - %s", typeFrom.name(), typeTo.name()));
    }

    public static Spanned[] format(final Context ctx, double value, TemperatureUnit2 unitFromCar, @Nullable AppTemperatureUnit appTemperatureUnit)
    {
        final TemperatureUnit2 tempUnit;
        // A null setting, or one other than CELSIUS or FAHRENHEIT, keeps the car's unit, so
        // convert returns the value unchanged.
        if (appTemperatureUnit != null)
        {
            switch (appTemperatureUnit)
            {
                case CELSIUS:
                    tempUnit = celsius;
                    break;
                case FAHRENHEIT:
                    tempUnit = fahrenheit;
                    break;
                default:
                    tempUnit = unitFromCar;
                    break;
            }
        }
        else
        {
            tempUnit = unitFromCar;
        }
        // unit switches to the target only after convert succeeds, so after a failure the value
        // and the symbol both stay in the car's unit.
        TemperatureUnit2 unit = unitFromCar;
        try
        {
            value = TemperatureUnit2.convert(value, unitFromCar, tempUnit);
            unit = tempUnit;
        }
        catch (Exception e)
        {
            // in case of error, no conversion is done - that is correct behaviour
        }
        final String symbols = ctx.getString(unit.symbolsHtml);
        // Returns three entries: the number alone, the symbol alone, and the number with the
        // symbol. %,.0f groups thousands and drops decimals with rounding; for example 21.6
        // Celsius shown as Fahrenheit becomes 70.88 and prints as 71.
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

}
