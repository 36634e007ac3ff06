package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Name of the skin the unit's screen uses, null until set.
 */
public class System_HMISkin extends DataObject {

    private String skin;

    /* Constructor */
    public System_HMISkin() {
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }
}
