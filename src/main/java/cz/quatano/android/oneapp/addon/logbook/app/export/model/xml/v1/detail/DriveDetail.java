/*
 * Adds the detail fields to the overview drive element, so a detail drive element carries both
 * sets of fields. With strict set to false, unknown elements are ignored when reading.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail;

import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.overview.Drive;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Drive <br />
 * Drive XML logbook detail export model
 */
@SuppressWarnings("unused")
@Root(name = "drive", strict = false)
public class DriveDetail extends Drive {

    @Element
    public String carType;

    @Element
    public Long driveTime;

    @Element
    public Integer distance;

    @Element
    public Double driveCost;

    @Element
    public Double averageConsumption;

    @Element
    public Integer efficiency;

    /**
     * Only comment, expenses and the two GPS blocks may be absent; every other element is
     * required.
     */
    @Element(required = false)
    public String comment;

    @Element
    public boolean refueling;

    @Element(required = false)
    public Double expenses;

    @Element(required = false)
    public EndGPS endGPS;

    @Element(required = false)
    public StartGPS startGPS;

}
