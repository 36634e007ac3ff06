package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Meta information about current position of DSG gear box.
 */
public class currentGear extends DataObject {
    /** The values possible for current gear are 0 (Neutral), 1 (1st gear), 2 (2nd gear), etc... 9, R1, R2, R3. */
    private String currentGear;
    
    /**
     * Text, not a number, because reverse values R1-R3 are not numeric; neutral is "0".
     */
    public String getcurrentGear() {
        return currentGear;
    }
    
    public void setcurrentGear(String currentGear) {
        this.currentGear = currentGear;
    }
}
