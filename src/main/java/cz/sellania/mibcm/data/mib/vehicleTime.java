/*
 * Data object holding a time of day as hour and minute, both boxed Doubles that stay null until
 * set.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class vehicleTime extends DataObject {
    private Double hour;
    private Double minute;

    public Double gethour() {
        return hour;
    }
    public void sethour(Double hour) {
        this.hour = hour;
    }

    public Double getminute() {
        return minute;
    }
    public void setminute(Double minute) {
        this.minute = minute;
    }
}
