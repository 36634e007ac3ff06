/*
 * Wraps one nullable Double, powermeter, stored and returned as given with no range or unit check.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class powermeter extends DataObject {

    private Double powermeter;

    public Double getpowermeter() {
        return powermeter;
    }

    public void setpowermeter(Double powermeter) {
        this.powermeter = powermeter;
    }
}
