/*
 * Holds one String, pressureUnit, kept exactly as set and null until then.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class unitPressure extends DataObject {


    private String pressureUnit;

    public String getpressureUnit() {
        return pressureUnit;
    }

    public void setpressureUnit(String pressureUnit) {
        this.pressureUnit = pressureUnit;
    }
}
