/*
 * Stand-in for com.google.android.m4b.maps.model.Polyline of Google Maps for automotive (m4b),
 * which no registry serves. A line added to a GoogleMap, drawn by it as straight segments.
 */
package com.google.android.m4b.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final MapItemHost mHost;
    private final List<LatLng> mPoints;
    private final int mColor;

    /**
     * Stand-in internal: made by the map's addPolyline.
     */
    public Polyline(MapItemHost host, PolylineOptions options) {
        mHost = host;
        mPoints = new ArrayList<>(options.getPoints());
        mColor = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public int getColor() {
        return mColor;
    }

    public void remove() {
        mHost.onItemRemoved(this);
    }
}
