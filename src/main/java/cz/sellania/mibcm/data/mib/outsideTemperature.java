/*
 * Same three fields and accessors as oilTemperature, as a separate type. The temperature Double is
 * stored as given, and the unit String is the only record of its scale.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class outsideTemperature extends DataObject {

    private Double temperature;
    private String unit;
    private String state;

    public Double gettemperature() {
        return temperature;
    }

    public void settemperature(Double temperature) {
        this.temperature = temperature;
    }

    public String getunit() {
        return unit;
    }

    public void setunit(String unit) {
        this.unit = unit;
    }

    public String getstate() {
        return state;
    }

    public void setstate(String state) {
        this.state = state;
    }
}
