/*
 * Wraps one nullable Double named like the class. It reads null until set, and the setter accepts
 * any value, negative included.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class relChargingAirPressure extends DataObject {

    private Double relChargingAirPressure;

    public Double getrelChargingAirPressure() {
        return relChargingAirPressure;
    }

    public void setrelChargingAirPressure(Double relChargingAirPressure) {
        this.relChargingAirPressure = relChargingAirPressure;
    }
}
