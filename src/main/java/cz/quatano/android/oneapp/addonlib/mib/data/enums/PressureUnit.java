package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spanned;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;
import cz.quatano.android.oneapp.addonlib.tools.UnitConstants;

/**
 * Pressure units. Formats show two decimals with grouping, so 2.5 is shown as "2.50".
 */
public enum PressureUnit {
    bar(R.string.unit_pressure_bar, "%,.2f", "%,.2f %s"),
    psi(R.string.unit_pressure_psi, "%,.2f", "%,.2f %s"),
    kpa(R.string.unit_pressure_kpa, "%,.2f", "%,.2f %s"),
    noData(R.string.unit_pressure_unknown, "%,.2f", "%,.2f %s");

    public final @StringRes int symbolsHtml;
    public final String valueFormat;
    public final String valueSymbolsFormat;

    PressureUnit(@StringRes int symbolsHtml, String valueFormat, String valueSymbolsFormat) {
        this.symbolsHtml = symbolsHtml;
        this.valueFormat = valueFormat;
        this.valueSymbolsFormat = valueSymbolsFormat;
    }

    /**
     * Parse Value to enum
     *
     * @return enum, or noData if not exists
     */
    public static PressureUnit parseUnit(String val) {
        return EnumSerializer.parseEnum(PressureUnit.class, noData, val);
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
    public static double convert(double value, PressureUnit from, PressureUnit to) throws Exception {
        PressureUnit was;
        // Every source unit is first normalised to bar. noData throws here.
        switch (from) {
            case bar:
                was = PressureUnit.bar;
                break;
            case psi:
                was = PressureUnit.bar;
                // 0.0689476 bar per psi, so 32 psi becomes about 2.2063 bar.
                value *= UnitConstants.PSI_TO_BAR;
                break;
            case kpa:
                was = PressureUnit.bar;
                // 1 kPa is 0.01 bar, so 250 kPa becomes 2.5 bar.
                value *= UnitConstants.KPA_TO_BAR;
                break;
            default:
                throw new Exception(String.format("%s is not a valid unit", from.name()));
        }

        // Target unit ?
        switch (to) {
            case bar:
                if (was == PressureUnit.bar) {
                    return value;
                }
                break;
            case psi:
                if (was == PressureUnit.bar) {
                    // 14.503773 psi per bar, so 2.5 bar becomes about 36.26 psi.
                    return value * UnitConstants.BAR_TO_PSI;
                }
                break;
            case kpa:
                if (was == PressureUnit.bar) {
                    // 2.5 bar becomes 250 kPa.
                    return value * UnitConstants.BAR_TO_KPA;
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
    public static Spanned[] format(Context ctx, double value, PressureUnit from, AppUnitEnum toUnit) {

        // Unit which to convert
        PressureUnit to;

        // What app unit do we need ?
        if (toUnit != null) {
            // METRIC always maps to bar, never to kpa. IMPERIAL maps to psi. Any other value, or
            // null, maps to noData, which makes convert throw.
            switch (toUnit) {
                case METRIC:
                    to = PressureUnit.bar;
                    break;
                case IMPERIAL:
                    to = PressureUnit.psi;
                    break;
                default:
                    to = PressureUnit.noData;
                    break;
            }
        } else {
            to = PressureUnit.noData;
        }

        // Do conversion if needed
        try {
            // If conversion fails, value and from keep their input values, so for example a kpa
            // input is shown in kPa.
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
