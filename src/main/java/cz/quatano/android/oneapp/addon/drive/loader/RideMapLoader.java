/*
 * Builds, on a background thread, everything a map screen needs for one ride: start and end points
 * with headings, the bounds of all positions, peak-telemetry markers, merged overview markers that
 * include refuel stops, and the number of joined tile rows. loadInBackground first makes sure
 * tile-relation rows exist, then findFirstLast queries the ride's map data and keeps that cursor
 * held, which getHeldCursor, the telemetry helper and getRefuelMarkers rely on afterwards. Held
 * cursors sit in a table keyed by content URI, are watched by one ContentObserver so data changes
 * trigger a reload, and are closed under a lock in onReset, whose flag stops a late load from
 * holding new ones. The last result is cached and handed back on the next start.
 */
package cz.quatano.android.oneapp.addon.drive.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;

import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.MarkerOptions;

import cz.quatano.android.oneapp.addon.drive.db.JoinedMapDataMapTile;
import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.db.RecordEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.model.map.BobTheTiler;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapData;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapData.MarkerData;
import cz.quatano.android.oneapp.addon.drive.screen.app.map.RideMapFragment;
import cz.quatano.android.oneapp.addon.drive.util.RideTelemetryHelper;
import cz.quatano.android.oneapp.addon.drive.util.RideTelemetryHelper.RideTelemetryStruct;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper.Telemetry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class RideMapLoader extends AsyncTaskLoader<RideMapData> {

    /**
     * Aggregate expressions used as the projection in createBounds; the same strings then serve as
     * column names when reading the single result row.
     */
    private static final String MIN_LAT = "min(lat)";
    private static final String MAX_LAT = "max(lat)";
    private static final String MIN_LONG = "min(long)";
    private static final String MAX_LONG = "max(long)";
    /**
     * Distance in metres, inclusive, at or below which two overview markers are merged into one.
     */
    private static final double NEARBY_LIMIT_M = 10;
    protected final long mRideId;
    /**
     * The observer calls onContentChanged on this loader, so a change in any held cursor leads to
     * a new load.
     */
    private final ContentObserver mObserver = new ForceLoadContentObserver();
    /**
     * Holds at most one open cursor per content URI; writes and the reset cleanup lock on this
     * table so they cannot interleave.
     */
    private final Hashtable<Uri, Cursor> mObservedCursors = new Hashtable<>();
    /**
     * Set by onReset and cleared by onStartLoading; volatile because the background load reads it
     * in swapHeldCursor.
     */
    private volatile boolean mCursorsReleased;
    /**
     * Last result, so onStartLoading can hand it back at once without waiting for a reload.
     */
    private RideMapData mCached;

    public RideMapLoader(Context context, long rideId) {
        super(context);

        mRideId = rideId;
    }

    @Override
    public RideMapData loadInBackground() {
        // If this generates tile rows, it does so before getProcessedRideLines counts them later
        // in this load.
        ensureTileRelation();

        // Besides the endpoints, this stores the map-data cursor as held, so the next line finds
        // it; it is null when the query failed or the loader was reset meanwhile.
        double[][] canvasLatLong = findFirstLast();

        Cursor cursor = getHeldCursor(MapDataEntry.CONTENT_URI);
        LatLngBounds latLngBounds = createBounds();
        RideEntry ride = getRideEntry();
        // With no ride row, the record entry gets an empty VIN.
        RideTelemetryHelper telemetryHelper = new RideTelemetryHelper(getContext(), cursor, ride, new RecordEntry(getContext()
                .getContentResolver(), 0, ride != null ? ride.mVin : ""));
        // Only telemetry kinds with a ride maximum, a location for it and a positive icon appear
        // here.
        Hashtable<Telemetry, Pair<LatLng, Integer>> markerDataHashtable = getRideRecords(telemetryHelper);

        // Overview markerData
        ArrayList<MarkerData> overviewMarkers = getOverviewMarkers(markerDataHashtable);

        // single markerData
        Hashtable<Telemetry, MarkerData> singleMarkerHashtable = new Hashtable<>();
        MarkerData markerData;
        // Each peak also gets a marker of its own; peaks whose bitmap could not be built are left
        // out.
        for (Telemetry key : markerDataHashtable.keySet()) {
            Pair<LatLng, Integer> value = markerDataHashtable.get(key);
            markerData = createMarker(value.first, value.second);
            if (markerData != null) {
                singleMarkerHashtable.put(key, markerData);
            }
        }

        // Either endpoint array may be null when the ride has no row with both coordinates.
        return new RideMapData(mRideId, canvasLatLong[0], canvasLatLong[1], latLngBounds, telemetryHelper, singleMarkerHashtable,
                overviewMarkers, getProcessedRideLines());
    }

    @Override
    public void deliverResult(RideMapData data) {
        if (isReset()) {
            // The Loader has been reset; ignore the result
            return;
        }

        // While stopped the result is only cached; onStartLoading delivers it later.
        if (isStarted()) {
            super.deliverResult(data);
        }

        mCached = data;
    }

    @Override
    protected void onStartLoading() {
        // Lets swapHeldCursor hold cursors again after an earlier reset.
        mCursorsReleased = false;

        // If the Loader was stopped and appears to have already loaded the data, we should deliver
        // it immediately
        if (mCached != null) {
            deliverResult(mCached);
        }

        // takeContentChanged consumes a change the observer reported while the loader was stopped.
        if (takeContentChanged() || mCached == null) {
            // If the data has changed or nothing is loaded yet, we should force a load
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // A load already running may still finish; the flag set below makes swapHeldCursor close
        // its cursors instead of holding them.
        cancelLoad();

        synchronized (mObservedCursors) {
            mCursorsReleased = true;
            for (Cursor cursor : mObservedCursors.values()) {
                CursorUtils.closeCursor(cursor);
            }
            mObservedCursors.clear();
        }

        mCached = null;
    }

    /**
     * getCount makes the cursor run its query now, on the loading thread, before it is observed.
     */
    protected void registerCursorContentObserver(Cursor cursor) {
        if (cursor != null) {
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
        }
    }

    /**
     * Replaces the cursor held for uri; a null cursor removes the entry.
     */
    protected void swapHeldCursor(Cursor cursor, Uri uri) {
        synchronized (mObservedCursors) {
        if (mCursorsReleased) {
            // The loader has been reset; a cursor from a load still running is not held.
            CursorUtils.closeCursor(cursor);
            return;
        }
        if (cursor != null) {
            Cursor preCursor = mObservedCursors.put(uri, cursor);
            // Putting the same cursor again must not close the one just stored.
            if (preCursor != cursor) {
                CursorUtils.closeCursor(preCursor);
            }
        } else {
            mObservedCursors.remove(uri);
        }
        }
    }

    @Nullable
    protected Cursor getHeldCursor(Uri uri) {
        // Reads without the lock; null when nothing is held for uri or after a reset.
        return mObservedCursors.get(uri);
    }

    private LatLngBounds createBounds() {
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

        String[] projection = new String[] {
                MIN_LAT,
                MIN_LONG,
                MAX_LAT,
                MAX_LONG
        };

        Cursor cursor = getContext().getContentResolver()
                .query(MapDataEntry.CONTENT_URI, projection, "ride_entry_key = ? AND " +
                        "lat IS NOT NULL AND long IS NOT NULL", new String[] {
                        Long.toString(mRideId)
                }, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Example: minimum 50.00/14.30 and maximum 50.10/14.50 give south-west corner (50.00,
            // 14.30) and north-east corner (50.10, 14.50).
            latLngBoundsBuilder.include(new LatLng(CursorUtils.getDouble(cursor, MIN_LAT, 0d), CursorUtils.getDouble(cursor, MIN_LONG, 0d)));
            latLngBoundsBuilder.include(new LatLng(CursorUtils.getDouble(cursor, MAX_LAT, 0d), CursorUtils.getDouble(cursor, MAX_LONG, 0d)));
        }

        CursorUtils.closeCursor(cursor);

        return latLngBoundsBuilder.build();
    }

    /**
     * Returns {lat, long, bearing} for the earliest and latest positioned rows by time, each null
     * if there is none. The start bearing points from the first to the second row and the end
     * bearing from the second-to-last to the last, so both follow the direction of travel; a ride
     * with a single row gets bearing 0 at both ends.
     */
    private double[][] findFirstLast() {
        double[][] result = new double[2][];
        result[0] = null;
        result[1] = null;

        Cursor cursor = getContext().getContentResolver()
                .query(MapDataEntry.CONTENT_URI, null, "ride_entry_key = ? AND " +
                        "lat IS NOT NULL AND long IS NOT NULL", new String[] {
                        Long.toString(mRideId)
                }, "time ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                MapDataEntry first = new MapDataEntry(cursor);
                MapDataEntry second = null;
                if (cursor.moveToNext()) {
                    second = new MapDataEntry(cursor);
                }
                result[0] = new double[] {
                        first.mLatitude,
                        first.mLongitude,
                        second != null ? RideMapFragment.computeBearing(first.getLatLng(), second.getLatLng()) : 0
                };
            }

            if (cursor.moveToLast()) {
                MapDataEntry last = new MapDataEntry(cursor);
                MapDataEntry secondToLast = null;
                if (cursor.moveToPrevious()) {
                    secondToLast = new MapDataEntry(cursor);
                }
                result[1] = new double[] {
                        last.mLatitude,
                        last.mLongitude,
                        secondToLast != null ? RideMapFragment.computeBearing(secondToLast.getLatLng(), last.getLatLng()) : 0
                };
            }
        }

        // The cursor is not closed here; it stays open as the held map-data cursor for later
        // lookups.
        registerCursorContentObserver(cursor);

        swapHeldCursor(cursor, MapDataEntry.CONTENT_URI);

        return result;
    }

    @Nullable
    private RideEntry getRideEntry() {
        // Fetches the ride row by id; the cursor is closed in every path, including the early
        // return.
        Cursor cursor = getContext().getContentResolver().query(RideEntry.CONTENT_URI, null, "_id = ?", new String[] {
                Long.toString(mRideId)
        }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return new RideEntry(cursor);
                }
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }

        return null;
    }

    /**
     * Generates tile relations via BobTheTiler when the joined query finds no row for this ride or
     * returns no cursor at all.
     */
    private void ensureTileRelation() {
        Cursor cursor = getContext().getContentResolver().query(JoinedMapDataMapTile.CONTENT_URI, new String[] {
                        "rel._id"
                }, "first.ride_entry_key = ?",
                new String[] {
                        Long.toString(mRideId)
                }, null
        );
        boolean generateMapData = true;
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if (count > 0) {
                    generateMapData = false;
                }
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }

        if (generateMapData) {
            BobTheTiler bob = BobTheTiler.getInstance(getContext());
            bob.outrun(mRideId);
        }
    }

    private Hashtable<Telemetry, Pair<LatLng, Integer>> getRideRecords(RideTelemetryHelper telemetry) {
        Hashtable<Telemetry, Pair<LatLng, Integer>> result = new Hashtable<>();

        RideTelemetryStruct helperData;
        for (Telemetry key : Telemetry.values()) {
            helperData = telemetry.getTelemetryData(key);
            if (helperData != null && helperData.mRideMax != null && helperData.mRideMaxLocation != null) {
                // A zero or negative icon means this peak value has no icon, so the kind is
                // skipped.
                int icon = telemetry.getIcon(key, helperData.mRideMax.doubleValue());
                if (icon > 0) {
                    result.put(key, new Pair<>(helperData.mRideMaxLocation, icon));
                }
            }
        }

        return result;
    }

    /**
     * Collects refuel points with the refuel icon; rows lacking coordinates get a position found
     * in the held map-data cursor by their time, and are dropped if none is found.
     */
    private ArrayList<Pair<LatLng, Integer>> getRefuelMarkers() {
        ArrayList<Pair<LatLng, Integer>> result = new ArrayList<>();

        Cursor cursor = getContext().getContentResolver().query(MapDataEntry.CONTENT_URI, null,
                "ride_entry_key = ? AND " +
                        "refuel = 1", new String[] {
                        Long.toString(mRideId)
                }, null);

        if (cursor != null && cursor.moveToFirst()) {
            LatLng latLng;
            MapDataEntry mapDataEntry;

            Cursor heldCursor = getHeldCursor(MapDataEntry.CONTENT_URI);

            do {
                mapDataEntry = new MapDataEntry(cursor);
                latLng = mapDataEntry.getLatLng();
                if (latLng == null && heldCursor != null) {
                    latLng = RideTelemetryHelper.findPositionByTime(heldCursor, mapDataEntry.mTime, null);
                }

                if (latLng != null) {
                    result.add(new Pair<>(latLng, R.drawable.ic_refuel));
                }
            } while (cursor.moveToNext());
        }

        CursorUtils.closeCursor(cursor);

        return result;
    }

    private ArrayList<MarkerData> getOverviewMarkers(Hashtable<Telemetry, Pair<LatLng, Integer>> toFilter) {
        ArrayList<Pair<LatLng, ArrayList<Integer>>> overview = new ArrayList<>();
        Pair<LatLng, ArrayList<Integer>> overviewPair;
        ArrayList<Integer> icons;

        // Every peak and every refuel point starts as its own group with a one-icon list.
        for (Pair<LatLng, Integer> pair : toFilter.values()) {
            icons = new ArrayList<>();
            icons.add(pair.second);
            overview.add(new Pair<>(pair.first, icons));
        }

        for (Pair<LatLng, Integer> pair : getRefuelMarkers()) {
            icons = new ArrayList<>();
            icons.add(pair.second);
            overview.add(new Pair<>(pair.first, icons));
        }

        float[] results = new float[1];

        // Merge markers closer than NEARBY_LIMIT_M until no such pair remains
        boolean isFinished = false;
        // Each merge removes two groups and adds one, so the list shrinks and the loop ends. The
        // scan restarts from the beginning after every merge, since the list was changed while
        // being iterated. Example: peaks A and B 6 m apart and a refuel point C 40 m away merge A
        // and B first; C stays apart unless it lies within 10 m of their new centre.
        while (!isFinished) {
            isFinished = true;
            for (Pair<LatLng, ArrayList<Integer>> overviewCheck : overview) {
                for (Pair<LatLng, ArrayList<Integer>> innerCheck : overview) {
                    if (overviewCheck == innerCheck) {
                        continue;
                    }
                    // results[0] receives the distance between the two points in metres.
                    Location.distanceBetween(overviewCheck.first.latitude, overviewCheck.first.longitude, innerCheck.first.latitude,
                            innerCheck.first.longitude, results);
                    if (results[0] <= NEARBY_LIMIT_M) {
                        overview.remove(overviewCheck);
                        overview.remove(innerCheck);
                        // The outer group's list grows with the inner group's icons, so the merged
                        // marker shows all of them in that order.
                        overviewCheck.second.addAll(innerCheck.second);
                        // The centre of the two points' bounds is their midpoint, where the merged
                        // marker is placed.
                        LatLngBounds boundsOverlap = new LatLngBounds.Builder().include(overviewCheck.first).include(innerCheck.first)
                                .build();
                        overviewPair = new Pair<>(boundsOverlap.getCenter(), overviewCheck.second);
                        overview.add(overviewPair);
                        isFinished = false;
                        break;
                    }
                }
                if (!isFinished) {
                    break;
                }
            }
        }

        ArrayList<MarkerData> resultList = new ArrayList<>();
        MarkerData markerData;
        for (Pair<LatLng, ArrayList<Integer>> mark : overview) {
            if (!mark.second.isEmpty()) {
                markerData = createMarker(mark.first, mark.second.toArray(new Integer[mark.second.size()]));
                if (markerData != null) {
                    resultList.add(markerData);
                }
            }
        }

        return resultList;
    }

    @Nullable
    private MarkerData createMarker(LatLng position, @DrawableRes @NonNull Integer... icon) {
        MarkerData result = null;
        try {
            int side = getContext().getResources().getDimensionPixelOffset(R.dimen.drive_map_marker_side);
            Bitmap bitmap = Bitmap.createBitmap(side * icon.length, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (int x = 0; x < icon.length; x++) {
                Drawable iconDrawable = ContextCompat.getDrawable(getContext(), icon[x]);
                iconDrawable.setBounds(side * x, 0, side * (x + 1), side);
                iconDrawable.draw(canvas);
            }
            MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(position)
                    .anchor(0.5f, 0.5f);
            result = new MarkerData(markerOptions, icon);
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Counts joined tile rows for the ride, 0 if the query fails; the cursor stays open, held and
     * observed, so changes to tile data reload the map.
     */
    private int getProcessedRideLines() {
        Cursor cursor = getContext().getContentResolver().query(JoinedMapDataMapTile.CONTENT_URI, null,
                "first.ride_entry_key = ?",
                new String[] {
                        Long.toString(mRideId)
                }, null
        );

        registerCursorContentObserver(cursor);
        swapHeldCursor(cursor, JoinedMapDataMapTile.CONTENT_URI);
        return cursor == null ? 0 : cursor.getCount();
    }
}
