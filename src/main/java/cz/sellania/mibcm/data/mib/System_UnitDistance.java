package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Distance unit set on the unit as raw text, null until set.
 */
public class System_UnitDistance extends DataObject {

    private String unit;

    /* Constructor */
    public System_UnitDistance() {
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
