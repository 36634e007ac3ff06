/*
 * Holds one String, volumeUnit, with a plain getter and setter and no check.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class unitVolume extends DataObject {

    private String volumeUnit;

    public String getvolumeUnit() {
        return volumeUnit;
    }

    public void setvolumeUnit(String volumeUnit) {
        this.volumeUnit = volumeUnit;
    }
}
