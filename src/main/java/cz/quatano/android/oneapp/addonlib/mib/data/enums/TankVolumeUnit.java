/*
 * Lists the fuel units a car can report, each with an HTML symbol; TankVolumeAppUnit maps each one
 * onto a display unit.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

/**
 * Enum for MHUI fuel unit
 */
public enum TankVolumeUnit
{
    litre("l"),
    m3("m<sub>3</sub>"),
    kg("kg"),
    kw("kw"),
    unknown("-");

    private TankVolumeUnit(final String symbolsHtml)
    {
        this.symbolsHtml = symbolsHtml;
    }

    public final String symbolsHtml;
}
