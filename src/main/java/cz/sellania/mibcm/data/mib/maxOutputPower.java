/*
 * Holds one nullable Double, maxOutputPower. The setter stores any value as given, and it reads
 * null until set.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class maxOutputPower extends DataObject {

    private Double maxOutputPower;

    public Double getmaxOutputPower() {
        return maxOutputPower;
    }

    public void setmaxOutputPower(Double maxOutputPower) {
        this.maxOutputPower = maxOutputPower;
    }
}
