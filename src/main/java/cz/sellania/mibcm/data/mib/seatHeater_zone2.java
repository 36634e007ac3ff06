/*
 * Same level and state pair as seatHeater_zone1, as its own type. Each field reads null until set,
 * and neither setter checks its input.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class seatHeater_zone2 extends DataObject {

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
