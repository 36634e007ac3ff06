package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * To get value if vehicle is currently coasting.
 */
public class coastingIsActive extends DataObject {
    /** Vehicle is coasting. */
    private Boolean coastingIsActive;
    
    /**
     * Null means not reported, not false; guard before using it in a condition.
     */
    public Boolean getcoastingIsActive() {
        return coastingIsActive;
    }
    
    public void setcoastingIsActive(Boolean coastingIsActive) {
        this.coastingIsActive = coastingIsActive;
    }
}
