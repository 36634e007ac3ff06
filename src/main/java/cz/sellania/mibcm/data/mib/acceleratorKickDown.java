/*
 * Data holder for one Boolean flag named like the class. It is a boxed type, so an unset value is
 * null rather than false.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class acceleratorKickDown extends DataObject {
    private Boolean acceleratorKickDown;

    /* Constructor */
    public acceleratorKickDown() {
    }

    public Boolean getacceleratorKickDown() {
        return acceleratorKickDown;
    }

    public void setacceleratorKickDown(Boolean acceleratorKickDown) {
        this.acceleratorKickDown = acceleratorKickDown;
    }
}
