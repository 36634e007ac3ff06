/*
 * Holds temperatures for four wheels and a spare as nullable Doubles, plus one unit String shared
 * by all five. No setter converts or checks its value, so the numbers are meaningful only together
 * with temperatureUnit. Each wheel reads null until its own setter is called.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class tyreTemperatures extends DataObject {

    private Double temperatureFrontLeft;
    private Double temperatureFrontRight;
    private Double temperatureRearLeft;
    private Double temperatureRearRight;
    private Double temperatureSpareWheel;
    /**
     * A single unit for all five readings; changing it rescales none of them.
     */
    private String temperatureUnit;

    public Double gettemperatureFrontLeft() {
        return temperatureFrontLeft;
    }

    public void settemperatureFrontLeft(Double temperatureFrontLeft) {
        this.temperatureFrontLeft = temperatureFrontLeft;
    }

    public Double gettemperatureFrontRight() {
        return temperatureFrontRight;
    }

    public void settemperatureFrontRight(Double temperatureFrontRight) {
        this.temperatureFrontRight = temperatureFrontRight;
    }

    public Double gettemperatureRearLeft() {
        return temperatureRearLeft;
    }

    public void settemperatureRearLeft(Double temperatureRearLeft) {
        this.temperatureRearLeft = temperatureRearLeft;
    }

    public Double gettemperatureRearRight() {
        return temperatureRearRight;
    }

    public void settemperatureRearRight(Double temperatureRearRight) {
        this.temperatureRearRight = temperatureRearRight;
    }

    public Double gettemperatureSpareWheel() {
        return temperatureSpareWheel;
    }

    public void settemperatureSpareWheel(Double temperatureSpareWheel) {
        this.temperatureSpareWheel = temperatureSpareWheel;
    }

    public String gettemperatureUnit() {
        return temperatureUnit;
    }

    public void settemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }
}
