/*
 * Describes the layout of the climate system: two counts held as Doubles and three Boolean feature
 * flags, each with its own getter and setter. Values are stored as given and stay null until set,
 * and the counts are not checked against each other or against any range.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * HEVAC configuration.
 */
public class hevacConfiguration extends DataObject {
    /** Count of HEVAC zones. */
    private Double numerOfZones;
    
    /** Count of supported rear fan steps. */
    private Double numberOfRearFanSteps;
    
    /** RHD (right hand drive) vehicle. */
    private Boolean isRhdVehicle;
    
    /** Is rear external display available. */
    private Boolean isRearExternalDisplay;
    
    /** Is rear temperature adjustable. */
    private Boolean isRearTempAdjustable;
    
    /**
     * Counts are Doubles, so a zone count of 2 comes back as 2.0. After checking for null, convert
     * it with intValue() before using it as a loop bound or index.
     */
    public Double getnumerOfZones () {
        return numerOfZones;
    }
    
    public void setnumerOfZones(Double numerOfZones) {
        this.numerOfZones = numerOfZones;
    }
    
    public Double getnumberOfRearFanSteps () {
        return numberOfRearFanSteps;
    }
    
    public void setnumberOfRearFanSteps(Double numberOfRearFanSteps) {
        this.numberOfRearFanSteps = numberOfRearFanSteps;
    }
    
    /**
     * The flags that follow are Boolean objects, so each has three states: true, false, and null
     * when never set.
     */
    public Boolean getisRhdVehicle () {
        return isRhdVehicle;
    }
    
    public void setisRhdVehicle(Boolean isRhdVehicle) {
        this.isRhdVehicle = isRhdVehicle;
    }
    
    public Boolean getisRearExternalDisplay () {
        return isRearExternalDisplay;
    }
    
    public void setisRearExternalDisplay(Boolean isRearExternalDisplay) {
        this.isRearExternalDisplay = isRearExternalDisplay;
    }
    
    public Boolean getisRearTempAdjustable () {
        return isRearTempAdjustable;
    }
    
    public void setisRearTempAdjustable(Boolean isRearTempAdjustable) {
        this.isRearTempAdjustable = isRearTempAdjustable;
    }
}
