/*
 * Holds the unit labels that go with a set of exported drives.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.model;

/**
 * UnitsDO <br />
 * Units data
 */
@SuppressWarnings("unused")
public class UnitsDO {
    public String distanceUnit;
    public String consumption;
    public String currency;
}
