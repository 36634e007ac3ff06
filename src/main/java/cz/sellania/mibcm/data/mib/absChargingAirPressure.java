/*
 * Data holder with a single Double field named like the class. getabsChargingAirPressure returns
 * null until the setter is called.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class absChargingAirPressure extends DataObject {
    private Double absChargingAirPressure;

    /* Constructor */
    public absChargingAirPressure() {
    }

    public Double getabsChargingAirPressure() {
        return absChargingAirPressure;
    }

    public void setabsChargingAirPressure(Double absChargingAirPressure) {
        this.absChargingAirPressure = absChargingAirPressure;
    }
}
