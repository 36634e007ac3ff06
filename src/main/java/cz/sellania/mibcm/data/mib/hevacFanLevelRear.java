/*
 * Holds rear fan data for each side: the current level and the regulated level as Doubles, and the
 * automatic mode as a String, for both left and right. Each side's values live in separate fields
 * with their own accessor pairs, so updating one side never touches the other. Nothing here links
 * a level to its regulated level or checks either against a step count.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * HEVAC fan rear levels and adjustments.
 */
public class hevacFanLevelRear extends DataObject {
    /** Fan level left. */
    private Double level_left;
    
    /** Fan level right. */
    private Double level_right;
    
    /** Fan regulation left. */
    private Double levelRegulated_left;
    
    /** Fan regulation right. */
    private Double levelRegulated_right;
    
    /** Auto rear mode left. */
    private String automatic_left;
    
    /** Auto rear mode right. */
    private String automatic_right;
    
    public Double getlevel_left () {
        return level_left;
    }
    
    public void setlevel_left(Double level_left) {
        this.level_left = level_left;
    }
    
    public Double getlevel_right () {
        return level_right;
    }
    
    public void setlevel_right(Double level_right) {
        this.level_right = level_right;
    }
    
    /**
     * The regulated level is kept apart from the current level. The two may hold different values,
     * and this class does not reconcile them.
     */
    public Double getlevelRegulated_left () {
        return levelRegulated_left;
    }
    
    public void setlevelRegulated_left(Double levelRegulated_left) {
        this.levelRegulated_left = levelRegulated_left;
    }
    
    public Double getlevelRegulated_right () {
        return levelRegulated_right;
    }
    
    public void setlevelRegulated_right(Double levelRegulated_right) {
        this.levelRegulated_right = levelRegulated_right;
    }
    
    /**
     * The automatic mode is text rather than a Boolean; it is returned exactly as stored, and the
     * caller must interpret it.
     */
    public String getautomatic_left() {
        return automatic_left;
    }
    
    public void setautomatic_left(String automatic_left) {
        this.automatic_left = automatic_left;
    }
    
    public String getautomatic_right() {
        return automatic_right;
    }
    
    public void setautomatic_right(String automatic_right) {
        this.automatic_right = automatic_right;
    }
}
