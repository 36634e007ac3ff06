/*
 * Data holder for one in-range flag, kept as a Boolean so an unset value reads null, not false.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class System_ProximityRecognition extends DataObject {
    private Boolean inRange;

    /* Constructor */
    public System_ProximityRecognition() {
    }

    public Boolean getInRange() {
        return inRange;
    }

    public void setInRange(Boolean inRange) {
        this.inRange = inRange;
    }
}
