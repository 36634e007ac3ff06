/*
 * Holds pressures for four wheels and a spare as nullable Doubles, plus one unit String for all of
 * them. The values are stored as given and never converted, so changing pressureUnit changes how
 * every pressure is read. Each wheel stays null until its own setter runs, so a reader must allow
 * for missing wheels.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class tyrePressures extends DataObject {

    private Double pressureFrontLeft;
    private Double pressureFrontRight;
    private Double pressureRearLeft;
    private Double pressureRearRight;
    /**
     * Set and read like the four wheels, with no special handling for the spare.
     */
    private Double pressureSpareWheel;
    /**
     * One unit for all five pressures, so different units per wheel cannot be represented.
     */
    private String pressureUnit;

    public Double getpressureFrontLeft() {
        return pressureFrontLeft;
    }

    public void setpressureFrontLeft(Double pressureFrontLeft) {
        this.pressureFrontLeft = pressureFrontLeft;
    }

    public Double getpressureFrontRight() {
        return pressureFrontRight;
    }

    public void setpressureFrontRight(Double pressureFrontRight) {
        this.pressureFrontRight = pressureFrontRight;
    }

    public Double getpressureRearLeft() {
        return pressureRearLeft;
    }

    public void setpressureRearLeft(Double pressureRearLeft) {
        this.pressureRearLeft = pressureRearLeft;
    }

    public Double getpressureRearRight() {
        return pressureRearRight;
    }

    public void setpressureRearRight(Double pressureRearRight) {
        this.pressureRearRight = pressureRearRight;
    }

    public Double getpressureSpareWheel() {
        return pressureSpareWheel;
    }

    public void setpressureSpareWheel(Double pressureSpareWheel) {
        this.pressureSpareWheel = pressureSpareWheel;
    }

    public String getpressureUnit() {
        return pressureUnit;
    }

    public void setpressureUnit(String pressureUnit) {
        this.pressureUnit = pressureUnit;
    }
}
