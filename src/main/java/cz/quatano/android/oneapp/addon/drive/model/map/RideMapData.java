/*
 * An immutable snapshot of what a map needs to show one ride: its id, optional first and last
 * points, bounds, telemetry helper and marker data. equals compares the ride id, both end points,
 * bounds, helper and mLinesProcessed, but not the marker collections. It returns false whenever
 * either side lacks a first or last point, even when compared with itself. MarkerData pairs marker
 * options with icon resource ids and can map those ids back to their telemetry types.
 */
package cz.quatano.android.oneapp.addon.drive.model.map;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.MarkerOptions;

import cz.quatano.android.oneapp.addon.drive.util.RideTelemetryHelper;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper.Telemetry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class RideMapData {
    public final long mRideId;
    /**
     * Coordinates are a plain array, which equals compares element by element.
     */
    @Nullable
    public final double[] mFirstPoint;

    @Nullable
    public final double[] mLastPoint;
    public final LatLngBounds mBounds;
    public final RideTelemetryHelper mHelper;

    /**
     * Markers keyed by telemetry type; neither collection takes part in equals.
     */
    public final Hashtable<Telemetry, MarkerData> mRecordMarkers;
    public final List<MarkerData> mOverviewMultiMarkers;
    /**
     * Travels with the snapshot; two snapshots with different counts are unequal.
     */
    public final int mLinesProcessed;

    public RideMapData(final long rideId, @Nullable final double[] firstPoint, @Nullable final double[] lastPoint,
            final LatLngBounds bounds, final RideTelemetryHelper helper,
            final Hashtable<Telemetry, MarkerData> recordMarkers, final List<MarkerData> overviewMultiMarkers,
            final int linesProcessed) {
        super();
        mRideId = rideId;
        mFirstPoint = firstPoint;
        mLastPoint = lastPoint;
        mBounds = bounds;
        mHelper = helper;
        mRecordMarkers = recordMarkers;
        mOverviewMultiMarkers = overviewMultiMarkers;
        mLinesProcessed = linesProcessed;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof RideMapData)) {
            return false;
        }

        RideMapData o2 = (RideMapData) o;

        return this.mRideId == o2.mRideId
                && this.mFirstPoint != null
                && o2.mFirstPoint != null
                && Arrays.equals(this.mFirstPoint, o2.mFirstPoint)
                && this.mLastPoint != null
                && o2.mLastPoint != null
                && Arrays.equals(this.mLastPoint, o2.mLastPoint)
                && this.mBounds.equals(o2.mBounds)
                && this.mHelper.equals(o2.mHelper)
                && this.mLinesProcessed == o2.mLinesProcessed;
    }

    public static class MarkerData {
        public final MarkerOptions mMarkerOptions;
        public final Integer[] mIconResIds;

        public MarkerData(final MarkerOptions markerOptions, Integer[] iconResIds) {
            mMarkerOptions = markerOptions;
            mIconResIds = iconResIds;
        }

        @Override
        public boolean equals(Object o) {
            // Two markers are equal when their positions match and their icon id arrays match
            // element by element in order; other marker options are ignored.
            if (o == null || !(o instanceof MarkerData)) {
                return false;
            }
            MarkerData o2 = (MarkerData) o;

            return o2.mMarkerOptions.getPosition().equals(mMarkerOptions.getPosition())
                    && Arrays.equals(o2.mIconResIds, mIconResIds);
        }

        /**
         * Maps each non-null icon id to its telemetry through getTelemetryByIcon and keeps the id
         * alongside it. Ids with no match are dropped, and the order follows mIconResIds.
         */
        public Pair<Telemetry, Integer>[] getTelemetries() {
            ArrayList<Pair<Telemetry, Integer>> res = new ArrayList<>();
            for (Integer iconResId : mIconResIds) {
                if (iconResId != null) {
                    Telemetry tel = Telemetry.getTelemetryByIcon(iconResId);
                    if (tel != null) {
                        res.add(new Pair<>(tel, iconResId));
                    }
                }
            }

            // Java cannot create a generic array directly, so a raw Pair array of the right size
            // is created and filled by toArray.
            @SuppressWarnings("unchecked")
            Pair<Telemetry, Integer>[] resArrArr = new Pair[res.size()];
            return res.toArray(resArrArr);
        }
    }
}
