package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * object for cycle consumption of the secondary engine
 */
public class cycleConsumptionSecondary extends DataObject {
    /** Consumption value, measured in unit */
    private Double value;

    /** Text state of the value, set separately from it */
    private String state;

    /** MeasurementUnit that the value is measured in */
    private String unit;

    public Double getvalue() {
        return value;
    }

    public void setvalue(Double value) {
        this.value = value;
    }

    public String getstate() {
        return state;
    }

    public void setstate(String state) {
        this.state = state;
    }

    public String getunit() {
        return unit;
    }

    public void setunit(String unit) {
        this.unit = unit;
    }
}
