/*
 * Stand-in for com.akexorcist.googledirection.model.Leg of the GoogleDirection library, which no
 * registry serves: one leg of a route (distance, duration, ends and steps).
 */
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Leg {

    @SerializedName("distance")
    private Info distance;
    @SerializedName("duration")
    private Info duration;
    @SerializedName("start_address")
    private String startAddress;
    @SerializedName("end_address")
    private String endAddress;
    @SerializedName("start_location")
    private Coordination startLocation;
    @SerializedName("end_location")
    private Coordination endLocation;
    @SerializedName("steps")
    private List<Step> stepList;

    public Info getDistance() {
        return distance;
    }

    public Info getDuration() {
        return duration;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public Coordination getStartLocation() {
        return startLocation;
    }

    public Coordination getEndLocation() {
        return endLocation;
    }

    public List<Step> getStepList() {
        return stepList != null ? stepList : new ArrayList<>();
    }

    /**
     * The points of the whole leg: every step's decoded polyline in order, without repeating the
     * point where one step ends and the next begins.
     */
    public ArrayList<LatLng> getDirectionPoint() {
        ArrayList<LatLng> points = new ArrayList<>();
        for (Step step : getStepList()) {
            if (step.getPolyline() == null) {
                continue;
            }
            for (LatLng point : step.getPolyline().getPointList()) {
                if (points.isEmpty() || !points.get(points.size() - 1).equals(point)) {
                    points.add(point);
                }
            }
        }
        return points;
    }
}
