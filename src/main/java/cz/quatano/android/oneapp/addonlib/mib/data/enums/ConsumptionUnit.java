/*
 * Converts and displays fuel, gas and electric consumption values. getBaseUnit puts every concrete
 * unit into one base family: l/100km, l/h, kg/100km, kg/h, kWh/100km or kW. convert first reduces
 * a value to its family base with convertToBaseUnit, then maps the base to the target, and throws
 * an Exception when the target lies in another family. Gas volume units need an engine type of CNG
 * or LPG to relate cubic measures to kilograms. format picks a target from the source's family and
 * the app preset, converts the value, and returns three HTML-parsed Spanned strings. A zero value
 * counts as unknown and comes out of every conversion as zero.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spanned;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;
import cz.quatano.android.oneapp.addonlib.tools.UnitConstants;

import java.util.Locale;

/**
 * Each constant carries a symbol string resource and two format patterns; noData and unknown share
 * the unknown symbol resource and belong to no conversion family.
 */
public enum ConsumptionUnit {

    /**
     * Every constant uses the same patterns: grouping separators, one decimal place, and the
     * symbol after a space in the combined form; for example 1234.56 renders as 1,234.6 in an
     * English locale.
     */
    l100km(R.string.unit_consumption_l100km, "%,.1f", "%,.1f %s"),
    kml(R.string.unit_consumption_kml, "%,.1f", "%,.1f %s"),
    lh(R.string.unit_consumption_lh, "%,.1f", "%,.1f %s"),
    mpg_UK(R.string.unit_consumption_mpg_uk, "%,.1f", "%,.1f %s"),
    mpg_US(R.string.unit_consumption_mpg_us, "%,.1f", "%,.1f %s"),
    galh(R.string.unit_consumption_galh, "%,.1f", "%,.1f %s"),
    kg100km(R.string.unit_consumption_kg100km, "%,.1f", "%,.1f %s"),
    kmkg(R.string.unit_consumption_kmkg, "%,.1f", "%,.1f %s"),
    kgh(R.string.unit_consumption_kgh, "%,.1f", "%,.1f %s"),
    m3100km(R.string.unit_consumption_m3100km, "%,.1f", "%,.1f %s"),
    kmm3(R.string.unit_consumption_kmm3, "%,.1f", "%,.1f %s"),
    m3h(R.string.unit_consumption_m3h, "%,.1f", "%,.1f %s"),
    milbs(R.string.unit_consumption_milbs, "%,.1f", "%,.1f %s"),
    lbsh(R.string.unit_consumption_lbsh, "%,.1f", "%,.1f %s"),
    miyd3(R.string.unit_consumption_miyd3, "%,.1f", "%,.1f %s"),
    yd3h(R.string.unit_consumption_yd3h, "%,.1f", "%,.1f %s"),
    kWh100km(R.string.unit_consumption_kwh100km, "%,.1f", "%,.1f %s"),
    kmkWh(R.string.unit_consumption_kmkwh, "%,.1f", "%,.1f %s"),
    kWhmi(R.string.unit_consumption_kwhmi, "%,.1f", "%,.1f %s"),
    mikWh(R.string.unit_consumption_mikwh, "%,.1f", "%,.1f %s"),
    kW(R.string.unit_consumption_kw, "%,.1f", "%,.1f %s"),
    noData(R.string.unit_consumption_unknown, "%,.1f", "%,.1f %s"),
    unknown(R.string.unit_consumption_unknown, "%,.1f", "%,.1f %s");

    /**
     * String resource id of the unit symbol; format passes it through Html.fromHtml, so its text
     * is read as HTML.
     */
    @StringRes
    public final int symbolsHtml;

    /**
     * Pattern for the bare number, applied with the default locale in format.
     */
    public final String valueFormat;

    /**
     * Pattern that takes the number and then the symbol text, in that order.
     */
    public final String valueSymbolsFormat;

    ConsumptionUnit(@StringRes int symbolsHtml, String valueFormat, String valueSymbolsFormat) {
        this.symbolsHtml = symbolsHtml;
        this.valueFormat = valueFormat;
        this.valueSymbolsFormat = valueSymbolsFormat;
    }

    /**
     * Maps text to a constant through EnumSerializer, passing unknown as the default constant.
     */
    public static ConsumptionUnit parseUnit(String text) {
        return EnumSerializer.parseEnum(ConsumptionUnit.class, unknown, text);
    }

    /**
     * Convert value from one unit into another.
     * I.e. 1(l) 100 (km) <---> 15 (km) 6,7 (l)<br/>
     * Values of Zero are considered Unknown Values. Zero will be returned.
     *
     * @param value        value to be calculated
     * @param enumFrom     original ENUM value of unit
     * @param enumTo       converted ENUM value of unit
     * @param type         unit EngineType
     * @return converted value
     * @throws Exception Propagate conversion exception
     */
    public static double convert(double value, ConsumptionUnit enumFrom,
                                 ConsumptionUnit enumTo, @Nullable EngineType type) throws Exception {
        // Reducing the source to its family base first means each target case below needs only one
        // formula from the base, not one from every source unit.
        double base = convertToBaseUnit(value, enumFrom, type);
        // Exit 0 (considered Unknown Value from device)
        if (base == 0) return 0;
        // The source's family; each target case checks it, so a cross-family pair such as kml to
        // kgh breaks out to the incompatible-units exception.
        ConsumptionUnit baseUnitEnum = getBaseUnit(enumFrom);

        switch (enumTo) {
            case l100km:
                if (baseUnitEnum == l100km) return base;
                break;
            case kml:
                // Reciprocal of the base: 5 l/100km gives 100 / 5 = 20 km/l.
                if (baseUnitEnum == l100km) return 100 / base;
                break;
            case mpg_UK:
                // The mpg targets divide a constant by the base rather than multiplying, so a
                // larger l/100km gives a smaller mpg figure.
                if (baseUnitEnum == l100km) return UnitConstants.LITER_PER_100KM_TO_UK_MPG / base;
                break;
            case mpg_US:
                if (baseUnitEnum == l100km) return UnitConstants.LITER_PER_100KM_TO_US_MPG / base;
                break;
            case lh:
                if (baseUnitEnum == lh) return base;
                break;
            case galh:
                if (baseUnitEnum == lh) return base * UnitConstants.LITER_TO_GALLON_US;
                break;
            case kg100km:
                if (baseUnitEnum == kg100km) return base;
                break;
            case kmkg:
                if (baseUnitEnum == kg100km) return 100 / base;
                break;
            case milbs:
                // Mirrors the milbs branch of convertToBaseUnit: if base = 100 / (v * K), then 100
                // / (base * K) gives v back.
                if (baseUnitEnum == kg100km) return 100 / (base * UnitConstants.KG_TO_POUNDS_AND_MILE_TO_KILOMETERS);
                break;
            case m3100km:
                // Gas volume targets are defined only for CNG or LPG; any other type, or null,
                // falls through to break and the incompatible-units exception.
                if (type != null && type == EngineType.gas_CNG && baseUnitEnum == kg100km) return base / UnitConstants.CNG_CUBIC_METER_TO_KG;
                if (type != null && type == EngineType.gas_LPG && baseUnitEnum == kg100km) return base / UnitConstants.LPG_CUBIC_METER_TO_KG;
                break;
            case kmm3:
                // Divides by the type's constant to get the per-100-km volume figure, then returns
                // 100 over it, the same reciprocal pattern as kml.
                if (type != null && type == EngineType.gas_CNG && baseUnitEnum == kg100km) return 100 / (base / UnitConstants.CNG_CUBIC_METER_TO_KG);
                if (type != null && type == EngineType.gas_LPG && baseUnitEnum == kg100km) return 100 / (base / UnitConstants.LPG_CUBIC_METER_TO_KG);
                break;
            case miyd3:
                // Same as kmm3, except that the volume figure is scaled by a single combined
                // constant before the reciprocal is taken.
                if (type != null && type == EngineType.gas_CNG && baseUnitEnum == kg100km) return 100 / ((base / UnitConstants.CNG_CUBIC_METER_TO_KG) * UnitConstants.MILE_TO_KILOMETERS_AND_CUBIC_YARD_TO_METERS);
                if (type != null && type == EngineType.gas_LPG && baseUnitEnum == kg100km) return 100 / ((base / UnitConstants.LPG_CUBIC_METER_TO_KG) * UnitConstants.MILE_TO_KILOMETERS_AND_CUBIC_YARD_TO_METERS);
                break;
            case kgh:
                if (baseUnitEnum == kgh) return base;
                break;
            case lbsh:
                if (baseUnitEnum == kgh) return base * UnitConstants.KG_TO_POUNDS;
                break;
            case m3h:
                if (type != null && type == EngineType.gas_CNG && baseUnitEnum == kgh) return base / UnitConstants.CNG_CUBIC_METER_TO_KG;
                if (type != null && type == EngineType.gas_LPG && baseUnitEnum == kgh) return base / UnitConstants.LPG_CUBIC_METER_TO_KG;
                break;
            case yd3h:
                // The hourly volume is the kg/h base divided by the type's constant, then scaled
                // by a cubic-yard constant.
                if (type != null && type == EngineType.gas_CNG && baseUnitEnum == kgh) return (base / UnitConstants.CNG_CUBIC_METER_TO_KG) * UnitConstants.CUBIC_METER_TO_YARDS;
                if (type != null && type == EngineType.gas_LPG && baseUnitEnum == kgh) return (base / UnitConstants.LPG_CUBIC_METER_TO_KG) * UnitConstants.CUBIC_METER_TO_YARDS;
                break;
            case kWh100km:
                if (baseUnitEnum == kWh100km) return base;
                break;
            case kmkWh:
                if (baseUnitEnum == kWh100km) return 100 / base;
                break;
            case mikWh:
                if (baseUnitEnum == kWh100km) return 100 / (base * UnitConstants.MILE_TO_KILOMETERS);
                break;
            case kWhmi:
                // Not a reciprocal: this branch multiplies by the constant and divides by 100,
                // which undoes the kWhmi branch of convertToBaseUnit (value * 100 / constant).
                if (baseUnitEnum == kWh100km) return base * UnitConstants.MILE_TO_KILOMETERS / 100;
                break;
            case kW:
                if (baseUnitEnum == kW) return base;
                break;
            default:
                // Reached for noData and unknown targets, which belong to no family.
                throw new Exception(String.format("%s is not a valid unit", enumFrom.name()));
        }
        // Reached when a target case matched but its family check or engine-type check failed.
        throw new Exception(String.format("incompatible units %s - %s", enumFrom.name(), enumTo.name()));
    }

    /**
     * Convert value from a unit to its base unit
     * Values of Zero are considered Unknown Values. Zero will be returned.
     *
     * @param value        value to be calculated
     * @param enumFrom     original ENUM value of unit
     * @return converted value
     * @throws Exception Propagate conversion exception
     */
    public static double convertToBaseUnit(double value, ConsumptionUnit enumFrom,
                                           @Nullable EngineType type) throws Exception {
        // Zero is treated as an unknown reading and returned before the switch, so it never
        // reaches reciprocal cases such as 100 / value, and even noData or unknown sources return
        // 0 instead of throwing.
        if (value == 0) {
            return 0;
        }

        switch (enumFrom) {
            case l100km:
                return value;
            case kml:
                // Reciprocal units: 20 km/l becomes 100 / 20 = 5 l/100km.
                return 100 / value;
            case mpg_UK:
                return UnitConstants.LITER_PER_100KM_TO_UK_MPG / value;
            case mpg_US:
                return UnitConstants.LITER_PER_100KM_TO_US_MPG / value;
            case lh:
                return value;
            case galh:
                // Divides by the same constant that convert multiplies by for galh, so the two
                // steps round-trip.
                return value / UnitConstants.LITER_TO_GALLON_US;
            case kg100km:
                return value;
            case kmkg:
                return 100 / value;
            case milbs:
                return 100 / (value * UnitConstants.KG_TO_POUNDS_AND_MILE_TO_KILOMETERS);
            case m3100km:
                // Volume-based gas units depend on the engine type; without CNG or LPG there is no
                // factor, and an Exception naming the type is thrown.
                if (type != null && type == EngineType.gas_CNG) {
                    return value * UnitConstants.CNG_CUBIC_METER_TO_KG;
                } else if (type != null && type == EngineType.gas_LPG) {
                    return value * UnitConstants.LPG_CUBIC_METER_TO_KG;
                }
                throw new Exception("Could not convert m3/100km to kg/100km for engineType " + type);
            case kmm3:
                if (type != null && type == EngineType.gas_CNG) {
                    // Takes the reciprocal to get the per-100-km volume, then multiplies by the
                    // type's factor to reach kg/100km.
                    return (100 / value) * UnitConstants.CNG_CUBIC_METER_TO_KG;
                } else if (type != null && type == EngineType.gas_LPG) {
                    return (100 / value) * UnitConstants.LPG_CUBIC_METER_TO_KG;
                }
                throw new Exception("Could not convert km/m3 to kg/100km for engineType " + type);
            case miyd3:
                if (type != null && type == EngineType.gas_CNG) {
                    return (100 / (value * UnitConstants.MILE_TO_KILOMETERS_AND_CUBIC_YARD_TO_METERS)) * UnitConstants.CNG_CUBIC_METER_TO_KG;
                } else if (type != null && type == EngineType.gas_LPG) {
                    return (100 / (value * UnitConstants.MILE_TO_KILOMETERS_AND_CUBIC_YARD_TO_METERS)) * UnitConstants.LPG_CUBIC_METER_TO_KG;
                }
                throw new Exception("Could not convert mi/yd3 to kg/100km for engineType " + type);
            case kgh:
                return value;
            case lbsh:
                // The reverse step in convert uses a separately named constant for lbsh, so
                // changing either constant means checking the other.
                return value * UnitConstants.POUND_TO_KGS;
            case m3h:
                if (type != null && type == EngineType.gas_CNG) {
                    return value * UnitConstants.CNG_CUBIC_METER_TO_KG;
                } else if (type != null && type == EngineType.gas_LPG) {
                    return value * UnitConstants.LPG_CUBIC_METER_TO_KG;
                }
                throw new Exception("Could not convert m3/h to kg/h for engineType " + type);
            case yd3h:
                if (type != null && type == EngineType.gas_CNG) {
                    // Scales by a cubic-yard constant and then by the type's factor to reach kg/h.
                    return value * UnitConstants.CUBIC_YARD_TO_METERS * UnitConstants.CNG_CUBIC_METER_TO_KG;
                } else if (type != null && type == EngineType.gas_LPG) {
                    return value * UnitConstants.CUBIC_YARD_TO_METERS * UnitConstants.LPG_CUBIC_METER_TO_KG;
                }
                throw new Exception("Could not convert yd3/h to kg/h for engineType " + type);
            case kWh100km:
                return value;
            case kmkWh:
                return 100 / value;
            case mikWh:
                return 100 / (value * UnitConstants.MILE_TO_KILOMETERS);
            case kWhmi:
                // Multiplies by 100 before dividing by the constant; the kWhmi branch of convert
                // reverses this.
                return value * 100 / UnitConstants.MILE_TO_KILOMETERS;
            case kW:
                return value;
            default:
                // noData and unknown sources land here when the value is non-zero.
                throw new Exception(String.format("%s is not a valid unit", enumFrom.name()));
        }
    }

    /**
     * Get unit base by unit Enum <br/>
     * Ie. unit 'Km/m3' returns 'kg/100km'
     *
     * @param enumFrom Enum of unit you want base unit
     * @return base unit e.g. kg/100km
     */
    public static ConsumptionUnit getBaseUnit(ConsumptionUnit enumFrom) {
        // Groups each concrete unit into the family whose base value convertToBaseUnit produces;
        // noData and unknown reach the default and return unknown.
        switch (enumFrom) {
            case l100km:
            case kml:
            case mpg_UK:
            case mpg_US:
                return l100km;
            case lh:
            case galh:
                return lh;
            case kg100km:
            case kmkg:
            case milbs:
            case m3100km:
            case kmm3:
            case miyd3:
                return kg100km;
            case kgh:
            case lbsh:
            case m3h:
            case yd3h:
                return kgh;
            case kWh100km:
            case kmkWh:
            case mikWh:
            case kWhmi:
                return kWh100km;
            case kW:
                return kW;
            default:
                return unknown;
        }
    }

    /**
     * Get unit base by EngineType <br/>
     *
     * @param type Type of EngineType
     * @return base unit e.g. kg/100km
     */
    public static ConsumptionUnit getBaseUnit(EngineType type) {
        // Switching on a null type throws NullPointerException, so callers must pass a type; any
        // engine type not listed falls out of the switch to unknown.
        switch (type) {
            case petrol:
            case petrol_gasoline:
            case petrol_diesel:
                return l100km;
            case gas_CNG:
            case gas_LPG:
            case gas:
                return kg100km;
            case electric:
                return kWh100km;
        }
        return unknown;
    }

    /**
     * Get whether the unit is an hourly consumption unit.
     * <br/>l/h | gal/h | kg/h | lbs/h | m3/h | yd3/h return true, all others false.
     *
     * @param unit Enum of Unit type
     * @return boolean
     */
    public static boolean isStillConsumption(ConsumptionUnit unit) {
        // The hourly units are exactly the members of the lh and kgh families; distance-based
        // units and kW return false.
        switch (unit) {
            case lh:
            case galh:
            case kgh:
            case lbsh:
            case m3h:
            case yd3h:
                return true;
            default:
                return false;
        }
    }

    /**
     * Formats the value and unit to a user-readable string.
     * The value is formatted using the specified value format defined in its Unit Enum.
     * <br/>
     * The Unit is represented by a short string defined in its Unit Enum.
     *
     * @param context      required to load resources
     * @param value        numerical value
     * @param enumFrom     one of the supported units
     * @param type         one of the EngineTypes
     * @param unitEnum     Application preset unit
     * @return array of formatted Spanned objects - value, unit,  value + unit
     */
    public static Spanned[] format(Context context, double value, ConsumptionUnit enumFrom, @Nullable EngineType type, AppUnitEnum unitEnum) {
        // Chosen below from the source's family and the app preset; convert then moves the value
        // into this unit.
        ConsumptionUnit enumTo;

        // A null preset skips the family lookup and targets noData.
        if (unitEnum != null) {
            // Only the family matters here; for example, mpg_US with METRIC goes to l100km, and
            // with IMPERIAL it goes to mpg_UK.
            ConsumptionUnit unitTypeEnum = getBaseUnit(enumFrom);
            switch (unitTypeEnum) {
                case l100km:
                    switch (unitEnum) {
                        case METRIC:
                            enumTo = l100km;
                            break;
                        case IMPERIAL:
                            enumTo = mpg_UK;
                            break;
                        default:
                            enumTo = enumFrom;
                            break;
                    }
                    break;
                case lh:
                    switch (unitEnum) {
                        case METRIC:
                            enumTo = lh;
                            break;
                        case IMPERIAL:
                            enumTo = galh;
                            break;
                        default:
                            enumTo = enumFrom;
                            break;
                    }
                    break;
                case kg100km:
                    switch (unitEnum) {
                        case METRIC:
                            enumTo = kg100km;
                            break;
                        case IMPERIAL:
                            enumTo = milbs;
                            break;
                        default:
                            enumTo = enumFrom;
                            break;
                    }
                    break;
                case kgh:
                    switch (unitEnum) {
                        case METRIC:
                            enumTo = kgh;
                            break;
                        case IMPERIAL:
                            enumTo = lbsh;
                            break;
                        default:
                            enumTo = enumFrom;
                            break;
                    }
                    break;
                case kWh100km:
                    switch (unitEnum) {
                        case METRIC:
                            enumTo = kWh100km;
                            break;
                        case IMPERIAL:
                            enumTo = kWhmi;
                            break;
                        default:
                            enumTo = enumFrom;
                            break;
                    }
                    break;
                // kW is the only unit in its family, so the preset is ignored.
                case kW:
                    enumTo = kW;
                    break;
                default:
                    // A noData or unknown source has no family; an unknown target makes convert
                    // throw for non-zero values, and the catch below sets unknown again.
                    enumTo = unknown;
            }
        } else {
            // With a non-zero value, convert throws for this target and the catch switches to
            // unknown; with zero, convert returns 0 first and noData stays, whose symbol resource
            // is the same unknown string.
            enumTo = noData;
        }
        // Convert the value and unit
        try {
            // On any failure the value stays as given: incompatible units, a gas unit without a
            // CNG or LPG type, or a noData or unknown target. It is then labelled with the unknown
            // symbol.
            value = convert(value, enumFrom, enumTo, type);
        } catch (Exception ignored) {
            enumTo = unknown;
        }

        // The symbol is read once and reused in both the second and the third Spanned.
        String symbols = context.getString(enumTo.symbolsHtml);
        // Example: 20 in kml with METRIC becomes 5 in l100km, giving "5.0", the l100km symbol, and
        // "5.0" followed by a space and that symbol.
        return new Spanned[]{
                Html.fromHtml(String.format(Locale.getDefault(), enumTo.valueFormat, value)),
                Html.fromHtml(symbols),
                Html.fromHtml(String.format(Locale.getDefault(), enumTo.valueSymbolsFormat, value, symbols))
        };
    }
}
