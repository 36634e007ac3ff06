package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Availability of ambience light modes.
 */
public class ambienceLight_installation extends DataObject {
    /** Indicates, if auto light mode is available. */
    private Boolean al_stateAutomatic_available;
    /** Indicates, if interior privacy mode is available. */
    private Boolean al_statePrivacy_available;
    
    /**
     * Boolean rather than boolean, so this returns null until the setter runs; unboxing it in a
     * condition then throws NullPointerException.
     */
    public Boolean getal_stateAutomatic_available () {
        return al_stateAutomatic_available;
    }
    
    public void setal_stateAutomatic_available(Boolean al_stateAutomatic_available) {
        this.al_stateAutomatic_available = al_stateAutomatic_available;
    }
    
    public Boolean getal_statePrivacy_available () {
        return al_statePrivacy_available;
    }
    
    /**
     * Each availability flag is set independently of the other.
     */
    public void setal_statePrivacy_available(Boolean al_statePrivacy_available) {
        this.al_statePrivacy_available = al_statePrivacy_available;
    }
}
