/*
 * Holds six separate nullable values for the oil level: two Doubles, two Booleans and two Strings,
 * each with a plain getter and setter. No field is derived from another, and no setter checks or
 * changes its input. Nothing ties refillVolume to refillVolumeUnit, so a caller that updates one
 * must update the other itself to keep them consistent.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class oilLevel extends DataObject {

    private Double refillVolume;
    private Double level;
    /**
     * Boxed Boolean, so three states are possible: true, false, or null when never set, which
     * callers must tell apart from false.
     */
    private Boolean systemAvailable;
    private Boolean showBargraph;
    /**
     * Free-form text with no validation, kept apart from the number it describes.
     */
    private String refillVolumeUnit;
    /**
     * A single String, not a collection; whatever is set is kept as is.
     */
    private String warnings;

    public Double getrefillVolume() {
        return refillVolume;
    }

    public void setrefillVolume(Double refillVolume) {
        this.refillVolume = refillVolume;
    }

    public Double getlevel() {
        return level;
    }

    public void setlevel(Double level) {
        this.level = level;
    }

    public Boolean getsystemAvailable() {
        return systemAvailable;
    }

    public void setsystemAvailable(Boolean systemAvailable) {
        this.systemAvailable = systemAvailable;
    }

    public Boolean getshowBargraph() {
        return showBargraph;
    }

    public void setshowBargraph(Boolean showBargraph) {
        this.showBargraph = showBargraph;
    }

    public String getrefillVolumeUnit() {
        return refillVolumeUnit;
    }

    public void setrefillVolumeUnit(String refillVolumeUnit) {
        this.refillVolumeUnit = refillVolumeUnit;
    }

    public String getwarnings() {
        return warnings;
    }

    public void setwarnings(String warnings) {
        this.warnings = warnings;
    }
}
