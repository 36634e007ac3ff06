/*
 * Stand-in for com.google.android.m4b.maps.CameraUpdateFactory of Google Maps for automotive
 * (m4b), which no registry serves. Only what this project calls. Bounds are fitted with the
 * stand-in's mercator projection into the map view less its padding.
 */
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition now = map.getCameraPosition();
            return new CameraPosition(latLng, map.clampZoom(zoom), now.tilt, now.bearing);
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            if (east < west) {
                east += 1.0;
            }
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double centerX = (west + east) / 2.0;
            LatLng target = new LatLng(Projection.latitude((north + south) / 2.0),
                    centerX * 360.0 - 180.0);
            // zoom at which the bounds fill the free area: worldSize(zoom) * span = free pixels
            double freeWidth = Math.max(1, map.getFreeWidth() - 2 * padding);
            double freeHeight = Math.max(1, map.getFreeHeight() - 2 * padding);
            double zoom0 = Projection.worldSize(map.getDensity(), 0);
            double zoomX = east - west > 0 ? log2(freeWidth / ((east - west) * zoom0)) : Double.MAX_VALUE;
            double zoomY = south - north > 0 ? log2(freeHeight / ((south - north) * zoom0)) : Double.MAX_VALUE;
            CameraPosition now = map.getCameraPosition();
            return new CameraPosition(target, map.clampZoom((float) Math.min(zoomX, zoomY)),
                    now.tilt, now.bearing);
        });
    }

    /** Stand-in internal: used by the zoom controls. */
    static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(map -> {
            CameraPosition now = map.getCameraPosition();
            return new CameraPosition(now.target, map.clampZoom(now.zoom + amount), now.tilt,
                    now.bearing);
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
