package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Checking temperature of car's coolant.
 */
public class coolantTemperature extends DataObject {
    /** Value of coolant temperature. */
    private Double temperature;
    
    /**
     * Unit of the temperature value.
     * Note that the system of measurement can be also retrieved from equipment branch. Unit of the temperature value.
     */
    private String unit;

    /** State of coolant temperature, if it is ok or in any warning state. */
    private String state;
    
    /**
     * Number only; read it with getunit, since the same 90.0 means very different heat in Celsius
     * and Fahrenheit.
     */
    public Double gettemperature () {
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
    
    /**
     * A text state kept apart from temperature; neither is derived from the other here.
     */
    public String getstate () {
        return state;
    }
    
    public void setstate(String state) {
        this.state = state;
    }
}
