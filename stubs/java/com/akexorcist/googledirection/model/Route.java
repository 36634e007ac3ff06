/*
 * Stand-in for com.akexorcist.googledirection.model.Route of the GoogleDirection library, which
 * no registry serves: one route of the Directions API answer.
 */
package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Route {

    @SerializedName("legs")
    private List<Leg> legList;
    @SerializedName("overview_polyline")
    private RoutePolyline overviewPolyline;
    @SerializedName("summary")
    private String summary;

    public List<Leg> getLegList() {
        return legList != null ? legList : new ArrayList<>();
    }

    public RoutePolyline getOverviewPolyline() {
        return overviewPolyline;
    }

    public String getSummary() {
        return summary;
    }
}
