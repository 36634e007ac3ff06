/*
 * Data holder for one Boolean flag named like the class, which is null until set rather than
 * false.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class accIsActive extends DataObject {
    private Boolean accIsActive;

    /* Constructor */
    public accIsActive() {
    }

    public Boolean getaccIsActive() {
        return accIsActive;
    }

    public void setaccIsActive(Boolean accIsActive) {
        this.accIsActive = accIsActive;
    }
}
