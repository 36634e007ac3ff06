package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * Holds a longitude and latitude pair and compares positions on both coordinates.
 */
public class GeoPosition extends DataObject {

    private final double mLon;
    private final double mLat;

    /**
     * Arguments come longitude first, then latitude; swapping them still compiles, since both are
     * double.
     */
    public GeoPosition(double lon, double lat) {
        mLon = lon;
        mLat = lat;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        GeoPosition otherPosition = (GeoPosition)dataObject;

        // Both coordinates must match exactly, with no tolerance.
        return otherPosition.getLat() == mLat && otherPosition.getLon() == mLon;
    }
}
