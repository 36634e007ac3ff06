/*
 * Data holder for one number named like the class, kept as a boxed Double so it is null until set.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class acceleratorPosition extends DataObject {
    private Double acceleratorPosition;

    /* Constructor */
    public acceleratorPosition() {
    }

    public Double getacceleratorPosition() {
        return acceleratorPosition;
    }

    public void setacceleratorPosition(Double acceleratorPosition) {
        this.acceleratorPosition = acceleratorPosition;
    }
}
