/*
 * Stand-in for com.akexorcist.googledirection.model.Coordination of the GoogleDirection library,
 * which no registry serves: a {lat, lng} location of the Directions API answer.
 */
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class Coordination {

    @SerializedName("lat")
    private double latitude;
    @SerializedName("lng")
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng getCoordination() {
        return new LatLng(latitude, longitude);
    }
}
