package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Holds a speed as a nullable Double plus unit and state Strings, each set on its own. The speed
 * is never converted, so it must be read with unit.
 */
public class vehicleSpeed extends DataObject {


    private Double speed;
    private String unit;
    private String state;

    public Double getspeed() {
        return speed;
    }

    public void setspeed(Double speed) {
        this.speed = speed;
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
