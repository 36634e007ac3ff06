package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Speed of the engine.
 */
public class engineSpeed extends DataObject {
    /** Engine speed in RPM. */
    private Double engineSpeed;
    
    /**
     * In RPM; 3000.0 is 50 revolutions per second.
     */
    public Double getengineSpeed() {
        return engineSpeed;
    }
    
    public void setengineSpeed(Double engineSpeed) {
        this.engineSpeed = engineSpeed;
    }
}
