package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * level of the primary fuel tank
 */
public class tankLevelPrimary extends DataObject {
    /** Fuel level of the tank */
    private Double level;

    /** Text state of the level, set separately from it */
    private String state;

    public Double getlevel() {
        return level;
    }

    public void setlevel(Double level) {
        this.level = level;
    }

    public String getstate() {
        return state;
    }

    public void setstate(String state) {
        this.state = state;
    }
}
