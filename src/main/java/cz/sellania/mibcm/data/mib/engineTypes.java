package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Types of engines in the car.
 */
public class engineTypes extends DataObject {
    /** Primary type of the engine */
    private String primaryEngine;
    
    /** Secondary type of the engine */
    private String secondaryEngine;
    
    public String getprimaryEngine () {
        return primaryEngine;
    }
    
    public void setprimaryEngine(String primaryEngine) {
        this.primaryEngine = primaryEngine;
    }
    
    /**
     * Stays null until set; both types are plain text with no check that they differ.
     */
    public String getsecondaryEngine () {
        return secondaryEngine;
    }
    
    public void setsecondaryEngine(String secondaryEngine) {
        this.secondaryEngine = secondaryEngine;
    }
}
