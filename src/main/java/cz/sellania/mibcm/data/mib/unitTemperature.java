/*
 * Holds one String, temperatureUnit, stored as given; the setter converts no temperature anywhere.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class unitTemperature extends DataObject {

    private String temperatureUnit;

    public String gettemperatureUnit() {
        return temperatureUnit;
    }

    public void settemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }
}
