/*
 * Holds three independent on/off flags, one per clamp, each a Boolean that stays null until its
 * setter runs.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Current states of clamps.
 */
public class clampState extends DataObject {
    /** "S" clamp state. */
    private Boolean clamp_S;
    
    /** "15" clamp state. */
    private Boolean clamp_15;
    
    /** "X" clamp state. */
    private Boolean clamp_X;
    
    /**
     * Returns the stored Boolean. Using it directly in an if or with ! unboxes it and throws
     * NullPointerException when the flag was never set.
     */
    public Boolean getclamp_S () {
        return clamp_S;
    }
    
    public void setclamp_S(Boolean clamp_S) {
        this.clamp_S = clamp_S;
    }
    
    public Boolean getclamp_15 () {
        return clamp_15;
    }
    
    public void setclamp_15(Boolean clamp_15) {
        this.clamp_15 = clamp_15;
    }
    
    public Boolean getclamp_X () {
        return clamp_X;
    }
    
    public void setclamp_X(Boolean clamp_X) {
        this.clamp_X = clamp_X;
    }
}
