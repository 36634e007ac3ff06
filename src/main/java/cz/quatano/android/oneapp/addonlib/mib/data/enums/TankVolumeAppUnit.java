/*
 * Maps a fuel unit reported by the car, together with the app's metric or imperial setting, to a
 * display unit. It also converts amounts and per-unit prices between the car's unit and that
 * display unit. getTankVolumeAppUnit chooses the display unit, and convertToUserReadable
 * multiplies by the UnitConstants factor for it. convertFromUserReadable applies the reverse
 * factor, starting from a display unit. The price methods convert 1.0 and divide by the result,
 * because a price per unit scales inversely to the amount.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.tools.UnitConstants;

/**
 * Enum for MHUI fuel unit
 */
public enum TankVolumeAppUnit
{
    litre("l"),
    gallon("gal"),
    m3("m<sub>3</sub>"),
    kg("kg"),
    yd3("yd<sub>3</sub>"),
    pound("lb"),
    kw("kW"),
    unknown("-");

    private TankVolumeAppUnit(final String symbolsHtml)
    {
        this.symbolsHtml = symbolsHtml;
    }

    /**
     * Calculates the TankVolumeAppUnit out of the TankVolumeUnit and {@link AppUnitEnum}
     * @param volumeUnit The tank volume unit from the car
     * @param appUnit The app unit (metric/imperial)
     * @return The TankVolumeAppUnit out of the TankVolumeUnit and {@link AppUnitEnum}
     */
    public static TankVolumeAppUnit getTankVolumeAppUnit(final TankVolumeUnit volumeUnit, @Nullable final AppUnitEnum appUnit)
    {
        // A null setting or an unknown car unit both give unknown, and the converters treat
        // unknown as no conversion.
        if (appUnit == null || volumeUnit == TankVolumeUnit.unknown)
        {
            return TankVolumeAppUnit.unknown;
        }
        // Because unknown has already returned, each remaining TankVolumeUnit constant has a case
        // here. A constant added to TankVolumeUnit without a case reaches the
        // IllegalStateException. kw maps to kw under either setting.
        switch (volumeUnit)
        {
            case litre:
                return appUnit == AppUnitEnum.IMPERIAL ? TankVolumeAppUnit.gallon : TankVolumeAppUnit.litre;
            case kg:
                return appUnit == AppUnitEnum.IMPERIAL ? TankVolumeAppUnit.pound : TankVolumeAppUnit.kg;
            case kw:
                return TankVolumeAppUnit.kw;
            case m3:
                return appUnit == AppUnitEnum.IMPERIAL ? TankVolumeAppUnit.yd3 : TankVolumeAppUnit.m3;
        }
        // This should not happen
        throw new IllegalStateException("illegal tank volume " + volumeUnit);
    }

    public static double convertFuelPriceToUserReadable(final double price,
                                                        final TankVolumeUnit volumeUnitFromCar,
                                                        final @Nullable AppUnitEnum appUnit)
    {
        // Converting 1.0 gives how many display units one car unit is. Under IMPERIAL one litre is
        // LITER_TO_GALLON_UK gallons, so the price per litre divided by that factor is the price
        // per gallon. Under METRIC the factor is 1.0 and the price is unchanged.
        return price / convertToUserReadable(1.0, volumeUnitFromCar, appUnit);
    }

    public static double convertToUserReadable(final double value,
                                               final TankVolumeUnit volumeUnitFromCar,
                                               final @Nullable AppUnitEnum appUnit)
    {
        final TankVolumeAppUnit fuelVolumeUnit = getTankVolumeAppUnit(volumeUnitFromCar, appUnit);
        switch (fuelVolumeUnit)
        {
            case litre:
                return value;

            case gallon:
                // The imperial volume conversion uses the UK gallon factor.
                return value * UnitConstants.LITER_TO_GALLON_UK;

            case yd3:
                return value * UnitConstants.CUBIC_METER_TO_YARDS;

            case m3:
                return value;

            case pound:
                return value * UnitConstants.KG_TO_POUNDS;

            case kg:
                return value;

            case kw:
                return value;

        }
        // Reached for unknown, so a null setting or an unknown car unit returns the value as
        // given.
        return value;
    }

    public static double convertFuelPriceFromUserReadable(final double value,
                                                        final TankVolumeAppUnit appFuelVolumeUnit) throws Exception
    {
        // Mirrors the price conversion to the display unit: the price per display unit is divided
        // by the car-unit amount that one display unit equals.
        return value / convertFromUserReadable(1.0, appFuelVolumeUnit);
    }

    public static double convertFromUserReadable(final double value,
                                               final TankVolumeAppUnit appFuelVolumeUnit) throws Exception
    {
        // Every constant has a case here, so the trailing IllegalStateException is reached only by
        // a constant added later. A null argument throws NullPointerException from the switch
        // itself.
        switch (appFuelVolumeUnit)
        {
            case litre:
                return value;
            case gallon:
                return value * UnitConstants.GALLONS_UK_TO_LITTERS;
            case yd3:
                return value * UnitConstants.CUBIC_YARD_TO_METERS;
            case m3:
                return value;
            case pound:
                return value * UnitConstants.POUND_TO_KGS;
            case kg:
                return value;
            case kw:
                return value;
            case unknown:
                return value;
        }
        throw new IllegalStateException("Not implemented for state " + appFuelVolumeUnit);
    }

    /**
     * Holds HTML markup, with m3 and yd3 wrapping the 3 in a sub tag, so showing it as plain text
     * would show the tags.
     */
    public final String symbolsHtml;
}
