/*
 * Holds one drive's source data as public, mutable fields. Coordinates, durations and amounts are
 * boxed, so null can mark a missing value, and the two validity checks test the coordinate pairs
 * for that.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.model;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * DriveDO <br />
 * Drive data
 */
@SuppressWarnings("unused")
public class DriveDO {

    public String driveType;
    public long startDateTime;
    public Double startLocationLat;
    public Double startLocationLon;
    public String startAddress;
    /**
     * Starts as an empty list, so it stays non-null unless a caller assigns null.
     */
    public List<String> photos = new ArrayList<>();

    public long endDateTime;
    public Double endLocationLat;
    public Double endLocationLon;
    public String endAddress;

    public Long driveTime;
    public Double distance;
    public Double driveCost;
    public Double averageConsumption;
    public Long totalDriveTime;
    public Double efficiency;

    public boolean refueling;
    public Double odometerStart;
    public Double odometerEnd;
    public Double expenses;
    public String comment;
    public SkodaModelEnum carType;
    public String carName;
    public String carVIN;


    /**
     * Needs both parts, so a latitude without a longitude counts as invalid.
     */
    public boolean isStartLocationValid(){
        return (startLocationLat != null && startLocationLon != null);
    }

    public boolean isEndLocationValid(){
        return (endLocationLat != null && endLocationLon != null);
    }
}
