/*
 * Keeps the hybrid drive operation mode as one String, stored and returned unchanged by its
 * accessor pair.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Operation mode of the hybrid drive.
 */
public class hevOperationMode extends DataObject {
    private String mode;
    
    public String getmode() {
        return mode;
    }
    
    public void setmode(String mode) {
        this.mode = mode;
    }
}
