/*
 * Keeps the recommended gear as a String, not a number, so any text is stored exactly as passed
 * in.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class recommendedGear extends DataObject {

    private String recommendedGear;

    public String getrecommendedGear() {
        return recommendedGear;
    }

    public void setrecommendedGear(String recommendedGear) {
        this.recommendedGear = recommendedGear;
    }
}
