package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Object for fuel level sensor.
 */
public class fuelLevelState extends DataObject {
    /** true = Sensor is broken; false = Sensor work correctly. */
    private Boolean levelSensorState;
    
    /**
     * Inverted sense: true means the sensor is broken, false that it works.
     */
    public Boolean getlevelSensorState() {
        return levelSensorState;
    }
    
    public void setlevelSensorState(Boolean levelSensorState) {
        this.levelSensorState = levelSensorState;
    }
}
