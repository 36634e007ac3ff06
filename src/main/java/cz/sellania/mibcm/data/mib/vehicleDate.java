/*
 * Holds year, month and day as three separate nullable Doubles. No calendar rule is applied, so a
 * month of 13 or a day of 2.5 is stored exactly as passed in.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class vehicleDate extends DataObject {

    private Double year;
    private Double month;
    private Double day;

    public Double getyear() {
        return year;
    }

    public void setyear(Double year) {
        this.year = year;
    }

    public Double getmonth() {
        return month;
    }

    public void setmonth(Double month) {
        this.month = month;
    }

    public Double getday() {
        return day;
    }

    public void setday(Double day) {
        this.day = day;
    }
}
