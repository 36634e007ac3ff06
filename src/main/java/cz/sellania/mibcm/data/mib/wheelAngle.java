/*
 * Data object holding one wheel angle as a boxed Double, null until its setter is called.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class wheelAngle extends DataObject {
    private Double wheelAngle;

    public Double getwheelAngle() {
        return wheelAngle;
    }
    public void setwheelAngle(Double wheelAngle) {
        this.wheelAngle = wheelAngle;
    }

}
