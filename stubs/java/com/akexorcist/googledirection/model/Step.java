/*
 * Stand-in for com.akexorcist.googledirection.model.Step of the GoogleDirection library, which no
 * registry serves: one step of a leg.
 */
package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

public class Step {

    @SerializedName("distance")
    private Info distance;
    @SerializedName("duration")
    private Info duration;
    @SerializedName("start_location")
    private Coordination startLocation;
    @SerializedName("end_location")
    private Coordination endLocation;
    @SerializedName("polyline")
    private RoutePolyline polyline;
    @SerializedName("html_instructions")
    private String htmlInstruction;
    @SerializedName("travel_mode")
    private String travelMode;

    public Info getDistance() {
        return distance;
    }

    public Info getDuration() {
        return duration;
    }

    public Coordination getStartLocation() {
        return startLocation;
    }

    public Coordination getEndLocation() {
        return endLocation;
    }

    public RoutePolyline getPolyline() {
        return polyline;
    }

    public String getHtmlInstruction() {
        return htmlInstruction;
    }

    public String getTravelMode() {
        return travelMode;
    }
}
