/*
 * Describes the mass and volume units for a car-reported quantity, each with a symbol string
 * resource and one-decimal format patterns, and converts and formats values for display. convert
 * normalises the value to kg or liter and converts out only within the same family. It throws for
 * noData or for a mass-to-volume pair. format picks a target unit from the car's unit family and
 * the app's metric or imperial setting, then calls convert. On any exception from convert, format
 * shows the car's value and unit as received.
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
import cz.quatano.android.oneapp.addonlib.tools.UnitConstants;

/**
 * Enum for MHUI volume unit
 */
public enum UnitVolumeEnum
{
    kg(R.string.unit_volume_kg, "%,.1f", "%,.1f %s"),
    pounds(R.string.unit_volume_lb, "%,.1f", "%,.1f %s"),
    liter(R.string.unit_volume_l, "%,.1f", "%,.1f %s"),
    gal_UK(R.string.unit_volume_gal_uk, "%,.1f", "%,.1f %s"),
    gal_US(R.string.unit_volume_gal_us, "%,.1f", "%,.1f %s"),
    noData(R.string.unit_volume_unknown, "%,.1f", "%,.1f %s");

    private UnitVolumeEnum(@StringRes int symbolsHtml, String valueFormat, String valueSymbolsFormat)
    {
        this.symbolsHtml = symbolsHtml;
        this.valueSymbolsFormat = valueSymbolsFormat;
        this.valueFormat = valueFormat;
    }

    public static UnitVolumeEnum getUnit(String unitStr)
    {
        // Passes noData to EnumSerializer as the default.
        return EnumSerializer.parseEnum(UnitVolumeEnum.class, UnitVolumeEnum.noData, unitStr);
    }

    /**
     * Konverze kapacit do jednotek
     * Nastala-li chyba, je vyhozena výjimka
     *
     *
     * @param value  hodnota kapacity
     * @param typeFrom typ kapacity muze nabyvat hodnoty { kg, pounds, liter, gal_UK, gal_US}
     * @param typeTo typ kapacity muze nabyvat hodnoty {kg, pounds, liter, gal_UK, gal_US}
     */
    public static double convert( double value, @NonNull UnitVolumeEnum typeFrom, @NonNull UnitVolumeEnum typeTo) throws Exception
    {
        // tmp becomes the base unit of the source's family: kg for mass and liter for volume. The
        // second switch converts only when the target shares that base.
        UnitVolumeEnum tmp = typeFrom;

        switch (typeFrom)
        {
            case kg:
                break;
            case pounds:
                // Unlike the temperature conversions, neither step applies any rounding.
                value = value * UnitConstants.POUND_TO_KGS;
                tmp = kg; // osetreni prechodu
                break;
            case liter:
                break;

            case gal_UK:
                value = value * UnitConstants.GALLONS_UK_TO_LITTERS;
                tmp = liter; // osetreni prechodu
                break;

            case gal_US:
                // For example, 10 gal_US becomes 10 * GALLONS_US_TO_LITERS litres here. For a
                // gal_UK target, that result is then multiplied by LITER_TO_GALLON_UK.
                value = (value * UnitConstants.GALLONS_US_TO_LITERS);
                tmp = liter; // osetreni prechodu
                break;

            default:
                // A noData source lands here.
                throw new Exception(String.format("%s is not a valid unit", typeFrom.name()));
        }

        switch (typeTo)
        {
            case kg:
                if (tmp == kg)
                {
                    return value;
                }
                // A volume source with a kg target leaves the switch here and reaches the
                // incompatible-units exception, as does any other mix of mass and volume.
                break;
            case pounds:
                if (tmp == kg)
                {
                    return (value * UnitConstants.KG_TO_POUNDS);
                }
                break;
            case liter:
                if (tmp == liter)
                {
                    return value;
                }
                break;
            case gal_UK:
                if (tmp == liter)
                {
                    return (value * UnitConstants.LITER_TO_GALLON_UK);
                }
                break;
            case gal_US:
                if (tmp == liter)
                {
                    return (value * UnitConstants.LITER_TO_GALLON_US);
                }
                break;

            default:
                // A noData target lands here.
                throw new Exception(String.format("%s is not a valid unit", tmp.name()));
        }
        throw new Exception(String.format("incompatible units %s - %s", typeFrom.name(), typeTo.name()));
    }

    public static Spanned[] format(final Context ctx, double value, UnitVolumeEnum unitFromCar, @Nullable AppUnitEnum appUnitEnum)
    {
        final UnitVolumeEnum volumeUnit;
        // A null setting picks noData as the target, which convert rejects, so the value is shown
        // unconverted in the car's unit.
        if (appUnitEnum != null)
        {
            // The target stays in the car's family: METRIC gives kg or liter and IMPERIAL gives
            // pounds or gal_US. A gal_UK reading under IMPERIAL is therefore shown in US gallons.
            switch (unitFromCar)
            {
                case kg:
                case pounds:
                    switch (appUnitEnum)
                    {
                        case METRIC:
                            volumeUnit = kg;
                            break;
                        case IMPERIAL:
                            volumeUnit = pounds;
                            break;
                        default:
                            volumeUnit = noData;
                    }
                    break;
                case liter:
                case gal_UK:
                case gal_US:
                    switch (appUnitEnum)
                    {
                        case METRIC:
                            volumeUnit = liter;
                            break;
                        case IMPERIAL:
                            volumeUnit = gal_US;
                            break;
                        default:
                            volumeUnit = noData;
                    }
                    break;
                case noData:
                    volumeUnit = noData;
                    break;
                default:
                    // All current constants are listed above, so only a constant added later
                    // reaches this branch.
                    volumeUnit = unitFromCar;
            }
        }
        else
        {
            volumeUnit = noData;
        }

        // unit changes only after convert succeeds, so a failure keeps the value and symbol in the
        // car's unit. For example, noData from the car shows the noData symbol.
        UnitVolumeEnum unit = unitFromCar;

        try
        {
            value = UnitVolumeEnum.convert(value, unitFromCar, volumeUnit);
            unit = volumeUnit;
        }
        catch (Exception e)
        {
            // in case of error, no conversion is done - that is correct behaviour
        }
        final String symbols = ctx.getString(unit.symbolsHtml);
        // Returns three entries: the number, the symbol, and the number with the symbol. %,.1f
        // keeps one decimal and groups thousands; for example 1234.56 prints as 1,234.6 in an
        // English locale.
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
