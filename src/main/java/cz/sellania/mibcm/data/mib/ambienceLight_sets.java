/*
 * Holds the colour of each of eight LED sets as a numeric ARGB value kept in a Double, with one
 * field per set and a plain getter and setter for each. Fields are null until set, and no field
 * depends on another.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Color of each single LED set, as a numeric ARGB value.
 */
public class ambienceLight_sets extends DataObject {
    /** LED set 1. */
    private Double set_1;
    
    /** LED set 2. */
    private Double set_2;
    
    /** LED set 3. */
    private Double set_3;
    
    /** LED set 4. */
    private Double set_4;
    
    /** LED set 5. */
    private Double set_5;
    
    /** LED set 6. */
    private Double set_6;
    
    /** LED set 7. */
    private Double set_7;
    
    /** LED set 8. */
    private Double set_8;
    
    /**
     * ARGB packs alpha, red, green and blue into one number. Opaque red is 0xFFFF0000, which is
     * 4294901760.0 as a Double. That exceeds the int range, so cast to long before extracting
     * channels with shifts and masks.
     */
    public Double getset_1 () {
        return set_1;
    }
    
    /**
     * Stores the raw value without any range or format check, so any Double, including null, is
     * accepted.
     */
    public void setset_1(Double set_1) {
        this.set_1 = set_1;
    }
    
    public Double getset_2 () {
        return set_2;
    }
    
    public void setset_2(Double set_2) {
        this.set_2 = set_2;
    }
    
    public Double getset_3 () {
        return set_3;
    }
    
    public void setset_3(Double set_3) {
        this.set_3 = set_3;
    }
    
    public Double getset_4 () {
        return set_4;
    }
    
    public void setset_4(Double set_4) {
        this.set_4 = set_4;
    }
    
    public Double getset_5 () {
        return set_5;
    }
    
    public void setset_5(Double set_5) {
        this.set_5 = set_5;
    }
    
    public Double getset_6 () {
        return set_6;
    }
    
    public void setset_6(Double set_6) {
        this.set_6 = set_6;
    }
    
    public Double getset_7 () {
        return set_7;
    }
    
    public void setset_7(Double set_7) {
        this.set_7 = set_7;
    }
    
    public Double getset_8 () {
        return set_8;
    }
    
    public void setset_8(Double set_8) {
        this.set_8 = set_8;
    }
}
