package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Language set on the unit as raw text, null until set.
 */
public class System_Language extends DataObject {

    private String language;

    /* Constructor */
    public System_Language() {
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
