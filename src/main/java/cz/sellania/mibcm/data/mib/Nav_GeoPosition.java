package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Position of the car from the navigation, in degrees. Both values are boxed Doubles and stay null
 * until set.
 */
public class Nav_GeoPosition extends DataObject {

    private Double latitude;
    private Double longitude;

    /* Constructor */
    public Nav_GeoPosition() {
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
