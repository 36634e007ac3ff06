/*
 * Data holder for one altitude value as a boxed Double, which is null until set.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class Nav_Altitude extends DataObject {
    private Double altitude;

    /* Constructor */
    public Nav_Altitude() {
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }
}
