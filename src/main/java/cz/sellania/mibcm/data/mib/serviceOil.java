/*
 * Same five fields and accessors as serviceInspection, as a separate type: distance and time
 * Doubles, a distance unit, and one state String for each. All are nullable and stored exactly as
 * set, with no check.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class serviceOil extends DataObject {

    private Double distance;
    private String distanceUnit;
    /**
     * Unlike distance, time has no unit field here.
     */
    private Double time;
    private String distanceState;
    private String timeState;

    public Double getdistance() {
        return distance;
    }

    public void setdistance(Double distance) {
        this.distance = distance;
    }

    public Double gettime() {
        return time;
    }

    public void settime(Double time) {
        this.time = time;
    }

    public String getdistanceState() {
        return distanceState;
    }

    public void setdistanceState(String distanceState) {
        this.distanceState = distanceState;
    }

    public String getdistanceUnit() {
        return distanceUnit;
    }

    public void setdistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public String gettimeState() {
        return timeState;
    }

    public void settimeState(String timeState) {
        this.timeState = timeState;
    }
}
