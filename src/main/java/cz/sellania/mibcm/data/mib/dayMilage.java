package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Value of trip mileage in kilometers for particular trips (A, B, long-term trip).
 */
public class dayMilage extends DataObject {
    /** Value in kilometers */
    private Double value;
    
    public Double getvalue () {
        return value;
    }
    
    /**
     * In kilometres; 100.0 km is about 62.1 miles.
     */
    public void setvalue(Double value) {
        this.value = value;
    }
}
