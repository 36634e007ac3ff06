package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Value for actual gearbox oil temperature.
 */
public class gearboxOilTemperature extends DataObject {
    /** Value in Celsius degrees. */
    private Double gearboxOilTemp;
    
    public Double getgearboxOilTemp() {
        return gearboxOilTemp;
    }
    
    /**
     * In Celsius; 90.0 corresponds to 194 °F.
     */
    public void setgearboxOilTemp(Double gearboxOilTemp) {
        this.gearboxOilTemp = gearboxOilTemp;
    }
}
