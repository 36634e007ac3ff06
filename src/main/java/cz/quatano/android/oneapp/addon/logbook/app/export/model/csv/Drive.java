/*
 * Models one flat CSV row in which every column, numbers and dates included, is already a
 * formatted String, so any formatting happens before the row is filled. The fields are public and
 * nothing validates them, so any of them may be null.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.model.csv;

/**
 * Drive <br />
 * CSV logbook export model
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Drive {

    public String startDate;
    public String endDate;

    public String startTime;
    public String endTime;
    // totalDriveTime and driveTime are stored separately as text, and nothing checks that they
    // agree.
    public String totalDriveTime;
    public String driveTime;

    public String carName;
    public String carType;

    public String driveType;

    public String startAddress;
    // startLocation is text kept apart from startAddress, and either one may be set without the
    // other.
    public String startLocation;

    public String endAddress;
    public String endLocation;

    public String distance;
    public String cost;

    public String averageConsumption;

    public String refuelling;
    public String averageTemperature;
    public String ecoScore;

    public String odometerStart;
    public String odometerEnd;

    public String expenses;
    public String comment;

    @Override
    public String toString() {
        // Prints every field in declaration order, each in single quotes; a null field shows as
        // 'null' because string concatenation turns null into that word.
        return "Drive{" +
                "startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", totalDriveTime='" + totalDriveTime + '\'' +
                ", driveTime='" + driveTime + '\'' +
                ", carName='" + carName + '\'' +
                ", carType='" + carType + '\'' +
                ", driveType='" + driveType + '\'' +
                ", startAddress='" + startAddress + '\'' +
                ", startLocation='" + startLocation + '\'' +
                ", endAddress='" + endAddress + '\'' +
                ", endLocation='" + endLocation + '\'' +
                ", distance='" + distance + '\'' +
                ", cost='" + cost + '\'' +
                ", averageConsumption='" + averageConsumption + '\'' +
                ", refuelling='" + refuelling + '\'' +
                ", averageTemperature='" + averageTemperature + '\'' +
                ", ecoScore='" + ecoScore + '\'' +
                ", odometerStart='" + odometerStart + '\'' +
                ", odometerEnd='" + odometerEnd + '\'' +
                ", expenses='" + expenses + '\'' +
                ", comment='" + comment + '\'' +
                '}';
    }
}
