/*
 * Same level and state shape as the seat heater zones, as a separate type. Both fields read null
 * until set, and no setter validates or converts its value.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class seatVentilation_zone3 extends DataObject {

    private Double level;
    private String state;

    public Double getlevel() {
        return level;
    }

    public void setlevel(Double level) {
        this.level = level;
    }

    public String getstate() {
        return state;
    }

    public void setstate(String state) {
        this.state = state;
    }
}
