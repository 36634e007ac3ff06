package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Voltage of the battery.
 */
public class batteryVoltage extends DataObject {
    /** Voltage of the battery. */
    private Double voltage;
    
    public Double getvoltage () {
        return voltage;
    }
    
    /**
     * Stored as given with no range check; null clears the value.
     */
    public void setvoltage(Double voltage) {
        this.voltage = voltage;
    }
}
