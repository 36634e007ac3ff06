package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Torque value (run of values depending on engine speed)
 * Negative value stands for braking generator mode.
 */
public class currentTorque extends DataObject {
    /** Current torque value in Nm. */
    private Double currentTorque;
    
    public Double getcurrentTorque() {
        return currentTorque;
    }
    
    /**
     * Sign is meaningful: negative values stand for generator braking, so keep them as received.
     */
    public void setcurrentTorque(Double currentTorque) {
        this.currentTorque = currentTorque;
    }
}
