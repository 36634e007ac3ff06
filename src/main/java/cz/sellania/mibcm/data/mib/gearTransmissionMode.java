/*
 * Keeps the gearbox mode as a single String, set and read through one accessor pair without
 * validation.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Object for gear box mode
 */
public class gearTransmissionMode extends DataObject {
    private String mode;
    
    public String getmode() {
        return mode;
    }
    
    public void setmode(String mode) {
        this.mode = mode;
    }
}
