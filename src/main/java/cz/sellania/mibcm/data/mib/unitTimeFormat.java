/*
 * Holds one String, clockFormat, stored as given and null until set.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class unitTimeFormat extends DataObject {

    private String clockFormat;

    public String getclockFormat() {
        return clockFormat;
    }

    public void setclockFormat(String clockFormat) {
        this.clockFormat = clockFormat;
    }
}
