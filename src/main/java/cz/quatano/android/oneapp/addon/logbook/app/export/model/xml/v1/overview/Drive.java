/*
 * Defines the base drive element of the XML exports, holding dates, times, car identity, drive
 * type, addresses and odometer readings.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.overview;

import java.sql.Time;
import java.util.Date;

import org.simpleframework.xml.Element;

/**
 * Drive <br />
 * Drive XML logbook overview export model
 */
@SuppressWarnings("unused")
public class Drive {

    @Element
    public Date startDate;

    @Element
    public Date endDate;

    @Element
    public Time startTime;

    @Element
    public Time endTime;

    @Element
    public Long totalDriveTime;

    @Element
    public String carName;

    @Element
    public String carVIN;

    @Element
    public String driveType;

    /**
     * Only the two addresses may be null when the drive is serialized; every other element is
     * required.
     */
    @Element(required = false)
    public String startAddress;

    @Element(required = false)
    public String endAddress;

    @Element
    public Integer odometerStart;

    @Element
    public Integer odometerEnd;
}
