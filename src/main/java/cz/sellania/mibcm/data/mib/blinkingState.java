/*
 * Wraps one text value for the state of both blinkers, written and read through a single getter
 * and setter pair.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * State of both direction indicator blinkers.
 */
public class blinkingState extends DataObject {
    private String blinkingState;
    
    public String getblinkingState() {
        return blinkingState;
    }
    
    public void setblinkingState(String blinkingState) {
        this.blinkingState = blinkingState;
    }
}
