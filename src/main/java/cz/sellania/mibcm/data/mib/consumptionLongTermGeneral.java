/*
 * Holds long-term figures: distance, average speed and elapsed time as Doubles, plus text fields
 * for the units of distance and speed and a state for each of those two values. Each field is
 * independent and is set and read only through its own accessor pair. Nothing here converts units
 * or derives average speed from distance and time, so a caller must read each number together with
 * its unit string.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * object for long term fuel consumption
 */
public class consumptionLongTermGeneral extends DataObject {
    /** Distance value from previous reset */
    private Double distanceValue;
    
    /** Average speed value from previous reset */
    private Double speedValue;
    
    /** Time from previous reset */
    private Double time;

    /**
     * Kept beside distanceValue but set separately, so the two can disagree if only one of their
     * setters is called.
     */
    private String distanceValueState;
    
    /** MeasurementUnit that the distanceValue is measured in */
    private String distanceUnit;
    /**
     * Set separately from speedValue, in the same way as distanceValueState is set apart from
     * distanceValue.
     */
    private String speedValueState;
    
    /** MeasurementUnit that the speedValue is measured in. */
    private String speedUnit;
    
    public Double getdistanceValue () {
        return distanceValue;
    }
    
    public void setdistanceValue(Double distanceValue) {
        this.distanceValue = distanceValue;
    }
    
    public Double getspeedValue () {
        return speedValue;
    }
    
    public void setspeedValue(Double speedValue) {
        this.speedValue = speedValue;
    }
    
    /**
     * No field here gives the unit of time, unlike distance and speed.
     */
    public Double gettime () {
        return time;
    }
    
    public void settime(Double time) {
        this.time = time;
    }
    
    public String getdistanceValueState() {
        return distanceValueState;
    }

    public void setdistanceValueState(String distanceValueState) {
        this.distanceValueState = distanceValueState;
    }
    
    public String getdistanceUnit() {
        return distanceUnit;
    }

    public void setdistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public String getspeedValueState() {
        return speedValueState;
    }

    public void setspeedValueState(String speedValueState) {
        this.speedValueState = speedValueState;
    }
    
    public String getspeedUnit() {
        return speedUnit;
    }

    public void setspeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }
}
