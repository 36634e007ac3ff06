package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Value for combustion engine engine displacement.
 */
public class combustionEngineDisplacement extends DataObject {
    /** Displacement in liters. */
    private Double displacement;
    
    public Double getdisplacement () {
        return displacement;
    }
    
    /**
     * In liters; 1.6 means 1600 cm³. Stored without any range check.
     */
    public void setdisplacement(Double displacement) {
        this.displacement = displacement;
    }
}
