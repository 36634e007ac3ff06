/*
 * Stand-in for com.akexorcist.googledirection.model.Direction of the GoogleDirection library,
 * which no registry serves: the Directions API answer (status, routes, error message), read by
 * Gson under the API's own field names.
 */
package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Direction {

    @SerializedName("status")
    private String status;
    @SerializedName("error_message")
    private String errorMessage;
    @SerializedName("routes")
    private List<Route> routeList;

    public String getStatus() {
        return status;
    }

    public boolean isOK() {
        return RequestResult.OK.equals(status);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<Route> getRouteList() {
        return routeList != null ? routeList : new ArrayList<>();
    }
}
