package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Is the driver currently braking.
 */
public class driverIsBraking extends DataObject {
    /** Braking is activated by the breaking pedal. */
    private Boolean driverIsBraking;
    
    /**
     * Null until set; unboxing it in a condition throws NullPointerException.
     */
    public Boolean getdriverIsBraking() {
        return driverIsBraking;
    }
    
    public void setdriverIsBraking(Boolean driverIsBraking) {
        this.driverIsBraking = driverIsBraking;
    }
}
