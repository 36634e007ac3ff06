/*
 * Data object holding one yaw rate as a boxed Double, null until set.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class yawRate extends DataObject {
    private Double yawRate;

    public Double getyawRate() {
        return yawRate;
    }
    public void setyawRate(Double yawRate) {
        this.yawRate = yawRate;
    }

}
