package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Current value of brake pressure.
 */
public class brakePressure extends DataObject {
    /** Pressure value in bars. */
    private Double brakePressure;
    
    public Double getbrakePressure () {
        return brakePressure;
    }
    
    /**
     * Value in bars; 1 bar is 100 kPa, so 50.0 means 5000 kPa.
     */
    public void setbrakePressure(Double brakePressure) {
        this.brakePressure = brakePressure;
    }
}
