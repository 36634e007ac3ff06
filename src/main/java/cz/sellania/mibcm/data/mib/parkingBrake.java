/*
 * Holds one nullable Boolean, engaged; null means unset or set to null, which callers must treat
 * apart from false.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class parkingBrake extends DataObject {

    private Boolean engaged;

    public Boolean getengaged() {
        return engaged;
    }

    public void setengaged(Boolean engaged) {
        this.engaged = engaged;
    }
}
