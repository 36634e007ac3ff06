/*
 * Immutable pair of one warning's numeric id and its text, built by
 * Car_vehicleState.getWarningList. toString gives, for example, Car_vehicleStateEntry{WarnID=4.0,
 * dynamicValue='6682 km'}.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class Car_vehicleStateEntry extends DataObject {
    private Double WarnID;
    private String dynamicValue;

    /* Constructor */
    public Car_vehicleStateEntry(Double WarnID, String dynamicValue) {
        this.WarnID = WarnID;
        this.dynamicValue = dynamicValue;
    }

    public Double getWarnID() {
        return WarnID;
    }

    public String getDynamicValue() {
        return dynamicValue;
    }

    @Override
    public String toString() {
        return "Car_vehicleStateEntry{" +
                "WarnID=" + WarnID +
                ", dynamicValue='" + dynamicValue + '\'' +
                '}';
    }
}
