/*
 * Stand-in for com.google.android.m4b.maps.Projection of Google Maps for automotive (m4b), which
 * no registry serves. A plain web-mercator projection of the camera (no tilt or bearing): at zoom
 * z the world is 256 * density * 2^z pixels wide, and the camera target sits in the middle of the
 * map view less its padding.
 */
package com.google.android.m4b.maps;

import android.graphics.Point;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.VisibleRegion;

public final class Projection {

    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;
    private final double mTargetX;
    private final double mTargetY;
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    Projection(CameraPosition camera, float density, int width, int height,
            int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        mWorldSize = worldSize(density, camera.zoom);
        mLeft = paddingLeft;
        mTop = paddingTop;
        mRight = Math.max(paddingLeft, width - paddingRight);
        mBottom = Math.max(paddingTop, height - paddingBottom);
        mCenterX = (mLeft + mRight) / 2.0;
        mCenterY = (mTop + mBottom) / 2.0;
        mTargetX = x(camera.target.longitude) * mWorldSize;
        mTargetY = y(camera.target.latitude) * mWorldSize;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * mWorldSize - mTargetX;
        // the shorter way around the world
        if (dx > mWorldSize / 2) {
            dx -= mWorldSize;
        } else if (dx < -mWorldSize / 2) {
            dx += mWorldSize;
        }
        double dy = y(location.latitude) * mWorldSize - mTargetY;
        return new Point((int) Math.round(mCenterX + dx), (int) Math.round(mCenterY + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreen(mLeft, mBottom);
        LatLng nearRight = fromScreen(mRight, mBottom);
        LatLng farLeft = fromScreen(mLeft, mTop);
        LatLng farRight = fromScreen(mRight, mTop);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    private LatLng fromScreen(double sx, double sy) {
        double wx = (mTargetX + sx - mCenterX) / mWorldSize;
        double wy = (mTargetY + sy - mCenterY) / mWorldSize;
        return new LatLng(latitude(wy), wx * 360.0 - 180.0);
    }

    /** Pixels of the whole world at the zoom. */
    static double worldSize(float density, float zoom) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction 0..1 of the world's width. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction 0..1 of the world's height, 0 at the top. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
