/*
 * Holds a latitude and longitude that Gson fills from the JSON keys lat and lon and that the
 * getters read back; any unset value stays 0.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import com.google.gson.annotations.SerializedName;

public class Coordinates {

    @SerializedName("lat")
    double mLat;

    @SerializedName("lon")
    double mLon;

    public Coordinates() {
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }
}
