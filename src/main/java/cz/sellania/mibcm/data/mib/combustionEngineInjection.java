package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Injection type of the combustion engine.
 */
public class combustionEngineInjection extends DataObject {
    /** Injection type as raw text, null until set */
    private String type;

    public String gettype() {
        return type;
    }

    public void settype(String type) {
        this.type = type;
    }
}
