/*
 * Pairs a nullable Double distance with a unit String. The value is never converted, so it is
 * meaningful only together with unit.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class totalDistance extends DataObject {

    private Double distanceValue;
    private String unit;

    public Double getdistanceValue() {
        return distanceValue;
    }

    public void setdistanceValue(Double distanceValue) {
        this.distanceValue = distanceValue;
    }

    public String getunit() {
        return unit;
    }

    public void setunit(String unit) {
        this.unit = unit;
    }
}
