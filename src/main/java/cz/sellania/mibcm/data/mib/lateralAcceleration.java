/*
 * Holds one lateral acceleration reading, in G, as a Double.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Value of lateral acceleration.
 */
public class lateralAcceleration extends DataObject {
    /** Lateral acceleration in G. */
    private Double lateralAcceleration;
    
    /**
     * Returns the reading as stored, or null if it was never set. For example, 0.3 means 0.3 G,
     * about 2.94 m/s² using 9.81.
     */
    public Double getlateralAcceleration() {
        return lateralAcceleration;
    }
    
    public void setlateralAcceleration(Double lateralAcceleration) {
        this.lateralAcceleration = lateralAcceleration;
    }
}
