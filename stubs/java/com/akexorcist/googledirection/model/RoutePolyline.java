/*
 * Stand-in for com.akexorcist.googledirection.model.RoutePolyline of the GoogleDirection library,
 * which no registry serves: a polyline in Google's encoded polyline format, and its points.
 */
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RoutePolyline {

    @SerializedName("points")
    private String rawPolyline;

    public String getRawPolyline() {
        return rawPolyline;
    }

    /**
     * Decodes the encoded polyline: per point, latitude and longitude deltas of 1e-5 degrees,
     * zig-zag signed, in 5-bit chunks offset by 63 with 0x20 marking a following chunk.
     */
    public ArrayList<LatLng> getPointList() {
        ArrayList<LatLng> points = new ArrayList<>();
        if (rawPolyline == null) {
            return points;
        }
        int index = 0;
        int lat = 0;
        int lng = 0;
        final int length = rawPolyline.length();
        while (index < length) {
            int[] value = new int[2];
            for (int i = 0; i < 2; i++) {
                int result = 0;
                int shift = 0;
                int chunk;
                do {
                    if (index >= length) {
                        return points;
                    }
                    chunk = rawPolyline.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                value[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
