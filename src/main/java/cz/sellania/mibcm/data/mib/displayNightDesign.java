/*
 * Wraps one Boolean that tells whether the instrument cluster uses its night design; it is null
 * until setnightDesign is called.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * State of night design in instrument cluster.
 */
public class displayNightDesign extends DataObject {
    private Boolean nightDesign;
    
    public Boolean getnightDesign() {
        return nightDesign;
    }
    
    public void setnightDesign(Boolean nightDesign) {
        this.nightDesign = nightDesign;
    }
}
