package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Current output power depending on used fuel.
 * Negative value means that engine is generating power instead of consuming fuel.
 */
public class currentOutputPower extends DataObject {
    /** Current output power value in kW. */
    private Double currentOutputPower;
    
    public Double getcurrentOutputPower() {
        return currentOutputPower;
    }
    
    /**
     * Negative values are valid and must not be clamped; 30.0 kW is about 40.2 hp.
     */
    public void setcurrentOutputPower(Double currentOutputPower) {
        this.currentOutputPower = currentOutputPower;
    }
}
