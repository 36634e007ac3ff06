/*
 * Data holder for two remaining-guidance values, dTD and rTT, as boxed Doubles, exposed through
 * getDTD and getRTT.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class Nav_GuidanceRemaining extends DataObject {
    private Double dTD;
    private Double rTT;

    /* Constructor */
    public Nav_GuidanceRemaining() {
    }

    public Double getDTD() {
        return dTD;
    }

    public void setDTD(Double dTD) {
        this.dTD = dTD;
    }

    public Double getRTT() {
        return rTT;
    }

    public void setRTT(Double rTT) {
        this.rTT = rTT;
    }
}
