/*
 * Holds four independent Boolean flags for the front lights (low beam, high beam, fog and daytime
 * running), each with a getter and setter. The class enforces no relation between them, so low
 * beam and high beam can both be stored as true at once.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Object for headlight state
 */
public class lightState_front extends DataObject {
    /** Low beam headlight is enabled. */
    private Boolean lowBeamHeadlight;
    
    /** High beam headlight is enabled. */
    private Boolean highBeamHeadlight;
    
    /** Front fog is enabled. */
    private Boolean fogLight;
    
    /** Daytime running light is on. */
    private Boolean daytimeRunningLight;
    
    /**
     * Returns null rather than false if the flag was never set, so test it with
     * Boolean.TRUE.equals(...) to avoid a NullPointerException on unboxing.
     */
    public Boolean getlowBeamHeadlight() {
        return lowBeamHeadlight;
    }
    
    public void setlowBeamHeadlight(Boolean lowBeamHeadlight) {
        this.lowBeamHeadlight = lowBeamHeadlight;
    }
    
    public Boolean gethighBeamHeadlight() {
        return highBeamHeadlight;
    }
    
    public void sethighBeamHeadlight(Boolean highBeamHeadlight) {
        this.highBeamHeadlight = highBeamHeadlight;
    }
    
    public Boolean getfogLight() {
        return fogLight;
    }
    
    public void setfogLight(Boolean fogLight) {
        this.fogLight = fogLight;
    }
    
    public Boolean getdaytimeRunningLight() {
        return daytimeRunningLight;
    }
    
    public void setdaytimeRunningLight(Boolean daytimeRunningLight) {
        this.daytimeRunningLight = daytimeRunningLight;
    }
}
