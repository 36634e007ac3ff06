/*
 * Data holder for two averages, avgShort and avgTrip. They are boxed Doubles, so each is null
 * until set rather than zero.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class EcoHMI_Score extends DataObject {
    private Double avgShort;
    private Double avgTrip;

    /* Constructor */
    public EcoHMI_Score() {
    }

    public Double getAvgShort() {
        return avgShort;
    }

    public void setAvgShort(Double avgShort) {
        this.avgShort = avgShort;
    }

    public Double getAvgTrip() {
        return avgTrip;
    }

    public void setAvgTrip(Double avgTrip) {
        this.avgTrip = avgTrip;
    }
}
