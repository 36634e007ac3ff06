package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped place of a forecast response; "coord" may be absent and then stays null.
 */
public class City {

    @SerializedName("name")
    String mName;

    @SerializedName("coord")
    Coordinates mCoordinates;

    public City() {
    }

    public String getName() {
        return mName;
    }

    public Coordinates getCoordinates() {
        return mCoordinates;
    }
}
