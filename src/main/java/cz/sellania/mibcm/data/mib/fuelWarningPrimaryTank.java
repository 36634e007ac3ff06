package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * boolean state of primary fuel tank level warning.
 */
public class fuelWarningPrimaryTank extends DataObject {
    /** true = Level of fuel is low; false = Level of fuel is ok. */
    private Boolean warningPrimaryTank;
    
    /**
     * True means low fuel; null means no state was set, not that the level is ok.
     */
    public Boolean getwarningPrimaryTank() {
        return warningPrimaryTank;
    }
    
    public void setwarningPrimaryTank(Boolean warningPrimaryTank) {
        this.warningPrimaryTank = warningPrimaryTank;
    }
}
