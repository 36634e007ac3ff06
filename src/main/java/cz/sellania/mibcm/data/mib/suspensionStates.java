/*
 * Holds four nullable Double heights, one per corner, each set and read on its own. No unit field
 * is kept, so the unit must be known from wherever the values come from. The accessor names repeat
 * the field names exactly, underscore included, as in getheight_frontLeft.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class suspensionStates extends DataObject {

    /**
     * Each corner reads null until its setter is called, so a partly filled object can be read.
     */
    private Double height_frontLeft;
    private Double height_frontRight;
    private Double height_rearLeft;
    private Double height_rearRight;

    public Double getheight_frontLeft() {
        return height_frontLeft;
    }

    public void setheight_frontLeft(Double height_frontLeft) {
        this.height_frontLeft = height_frontLeft;
    }

    public Double getheight_frontRight() {
        return height_frontRight;
    }

    public void setheight_frontRight(Double height_frontRight) {
        this.height_frontRight = height_frontRight;
    }

    public Double getheight_rearLeft() {
        return height_rearLeft;
    }

    public void setheight_rearLeft(Double height_rearLeft) {
        this.height_rearLeft = height_rearLeft;
    }

    public Double getheight_rearRight() {
        return height_rearRight;
    }

    public void setheight_rearRight(Double height_rearRight) {
        this.height_rearRight = height_rearRight;
    }
}
