package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Position of clutch.
 */
public class clutch extends DataObject {
    /** From 0 to 100 percent, when 100% is the clutch is fully engaged. */
    private String clutch;
    
    /**
     * Percent held as a String, so "100" must be parsed before any numeric comparison.
     */
    public String getclutch() {
        return clutch;
    }
    
    public void setclutch(String clutch) {
        this.clutch = clutch;
    }
}
