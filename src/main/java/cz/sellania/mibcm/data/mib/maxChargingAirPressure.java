/*
 * Wraps one nullable Double named like the class. The setter stores any value, null or negative
 * included, with no check or conversion.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class maxChargingAirPressure extends DataObject {

    private Double maxChargingAirPressure;

    public Double getmaxChargingAirPressure() {
        return maxChargingAirPressure;
    }

    public void setmaxChargingAirPressure(Double maxChargingAirPressure) {
        this.maxChargingAirPressure = maxChargingAirPressure;
    }
}
