package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Day or night design of the unit's display as raw text (e.g. day, night), null until set.
 */
public class System_DayNight extends DataObject {

    private String state;

    /* Constructor */
    public System_DayNight() {
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
