/*
 * Plain data holder for an ambience light colour, given as two strings named for sRGB and HMI.
 * Both stay null until their setters are called.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class Car_ambienceLightColour extends DataObject {
    private String colourSRGB;
    private String colourHMI;

    /* Constructor */
    public Car_ambienceLightColour() {
    }

    public String getColourSRGB() {
        return colourSRGB;
    }

    public void setColourSRGB(String colourSRGB) {
        this.colourSRGB = colourSRGB;
    }

    public String getColourHMI() {
        return colourHMI;
    }

    public void setColourHMI(String colourHMI) {
        this.colourHMI = colourHMI;
    }
}
