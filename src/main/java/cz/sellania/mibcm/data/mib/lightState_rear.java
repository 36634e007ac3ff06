/*
 * Holds one nullable Boolean, fogLight, which stays null until the setter runs; the setter stores
 * any value, null included, unchanged.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class lightState_rear extends DataObject {

    private Boolean fogLight;

    public Boolean getfogLight() {
        return fogLight;
    }

    public void setfogLight(Boolean fogLight) {
        this.fogLight = fogLight;
    }
}
