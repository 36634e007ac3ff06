/*
 * Same six fields and accessors as tyrePressures, as a separate type. Four wheel values and a
 * spare are nullable Doubles, and all of them share a single pressureUnit. Nothing here checks a
 * value against any other.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class tyreRequiredPressures extends DataObject {

    private Double pressureFrontLeft;
    private Double pressureFrontRight;
    private Double pressureRearLeft;
    private Double pressureRearRight;
    /**
     * Reads null until set, like each wheel field.
     */
    private Double pressureSpareWheel;
    /**
     * Applies to all five values; the setter converts none of them when the unit changes.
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
