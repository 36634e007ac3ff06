package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * boolean state of secondary fuel tank level warning.
 */
public class fuelWarningSecondaryTank extends DataObject {
    /** true = Level of fuel is low; false = Level of fuel is ok. */
    private Boolean warningSecondaryTank;
    
    /**
     * Independent of the primary tank warning; true means low fuel, null means unset.
     */
    public Boolean getwarningSecondaryTank() {
        return warningSecondaryTank;
    }
    
    public void setwarningSecondaryTank(Boolean warningSecondaryTank) {
        this.warningSecondaryTank = warningSecondaryTank;
    }
}
