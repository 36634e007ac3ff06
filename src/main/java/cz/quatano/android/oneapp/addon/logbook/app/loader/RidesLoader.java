/*
 * Loads rides from the ride provider on a background thread and returns the ride cursor to the
 * loader framework. It also builds a list of RideEntry objects, each with its car attached, which
 * getRides() exposes. getRidesCursor builds one WHERE clause from an optional time window, the
 * checked cars (via getCarSelection and concat), a minimum distance and two visibility flags. For
 * each ride, loadInBackground resolves the VIN through carCache or through getCarCursor, and drops
 * rides whose car is missing or deleted. Every queried cursor registers mObserver, so a change in
 * rides or cars forces a new load, and onReset closes the stored cursors and clears the results.
 */
package cz.quatano.android.oneapp.addon.logbook.app.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.app.model.CheckableCarEntity;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class RidesLoader extends CursorLoader {

    private Context mContext;
    /**
     * A value of zero or below means no bound on that side; the two-argument constructor passes -1
     * for both.
     */
    private long mStartTime, mEndTime;
    /**
     * Null means no car filter. Only entries with isChecked() true reach the query.
     */
    private ArrayList<CheckableCarEntity> mCarEntities;
    /**
     * Maps a VIN to its car for the length of one load; loadInBackground clears it at the end.
     */
    private HashMap<String, CarEntity> carCache = new HashMap<>();

    /**
     * Rides of the last load in cursor order (start_time DESC), holding only rides whose car
     * resolved.
     */
    private ArrayList<RideEntry> mRides;

    private Cursor mRideCursor;
    private Cursor mCarCursor;

    /**
     * Registered on each cursor the queries return, so a change in either provider triggers a
     * reload.
     */
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public RidesLoader(Context context,
                       @Nullable ArrayList<CheckableCarEntity> carEntities) {
        this(context, carEntities, -1, -1);
    }

    public RidesLoader(Context context, @Nullable ArrayList<CheckableCarEntity> carEntities,
                       long startTime, long endTime) {
        super(context);
        mContext = context;
        mStartTime = startTime;
        mEndTime = endTime;
        mCarEntities = carEntities;

        // Seeds the VIN cache with the given cars, so rides of those cars do not query the car
        // provider on the first load.
        if (mCarEntities != null) {
            for (CheckableCarEntity carEntity : mCarEntities) {
                carCache.put(carEntity.vin, carEntity);
            }
        }
    }

    @Override
    public Cursor loadInBackground() {
        Cursor rideCursor = getRidesCursor();
        // A null or empty cursor yields an empty list, and that cursor (null or empty) is still
        // returned.
        if (rideCursor != null && rideCursor.getCount() > 0) {
            ArrayList<RideEntry> rideEntries = new ArrayList<>();
            while (rideCursor.moveToNext()) {
                RideEntry rideEntry = new RideEntry(rideCursor);

                // skip if not valid VIN
                if (TextUtils.isEmpty(rideEntry.getVin())) {
                    continue;
                }

                // skip if car is DELETED
                if (carCache.containsKey(rideEntry.getVin())) {
                    CarEntity carEntity = carCache.get(rideEntry.getVin());
                    if (carEntity.status != null && carEntity.status != CarEntity.Status.DELETED) {
                        rideEntry.setCar(carCache.get(rideEntry.getVin()));
                        rideEntries.add(rideEntry);
                    }
                    continue;
                }

                // Try to load Car entity from DB
                Cursor carCursor = getCarCursor(rideEntry.getVin());
                if (carCursor != null) {
                    if (carCursor.getCount() > 0) {
                        if (carCursor.moveToFirst()) {
                            CarEntity carEntity = new CarEntity(carCursor);
                            // Caches the car so later rides with the same VIN in this load skip
                            // the query.
                            carCache.put(rideEntry.getVin(), carEntity);
                            rideEntry.setCar(carEntity);
                            rideEntries.add(rideEntry);
                        }
                    }
                    carCursor.close();
                }
            }
            // Set before returning, so getRides() already holds the list when the cursor is
            // delivered.
            mRides = rideEntries;
        } else {
            mRides = new ArrayList<>();
        }
        // Later loads read car status from the provider again.
        carCache.clear();
        // The loop above has moved the cursor past its last row, so readers must reposition it.
        return rideCursor;
    }

    @Override
    protected void onReset() {
        super.onReset();
        CursorUtils.closeCursor(mRideCursor);
        mRideCursor = null;
        CursorUtils.closeCursor(mCarCursor);
        mCarCursor = null;
        mCarEntities = null;
        mRides = null;
    }

    @NonNull
    public ArrayList<RideEntry> getRides() {
        // Never null: the result is an empty list before the first load and after a reset.
        return mRides == null ? new ArrayList<>() : mRides;
    }

    @NonNull
    private CarArgs getCarSelection() {
        if (mCarEntities != null) {
            ArrayList<String> selection = new ArrayList<>();
            ArrayList<String> args = new ArrayList<>();
            for (CheckableCarEntity car : mCarEntities) {
                if (car.isChecked()) {
                    selection.add("vin = ?");
                    args.add(String.valueOf(car.vin));
                }
            }
            return selection.isEmpty()
                    ? new CarArgs(null, null)
                    : new CarArgs(TextUtils.join(" OR ", selection), args.toArray(new String[0]));
        } else {
            return new CarArgs(null, null);
        }
    }

    /**
     * Null-tolerant: if one side is null it returns the other array itself. Otherwise it returns a
     * new array with first's elements before second's, e.g. ["1000"] + ["V1","V2"] gives
     * ["1000","V1","V2"]. This order must match the order of the placeholders in the selection.
     */
    public String[] concat(String[] first, String[] second) {
        if (first == null && second == null) {
            return null;
        } else if (first == null) {
            return second;
        } else if (second == null) {
            return first;
        }
        int firstLength = first.length;
        int secondLength = second.length;
        String[] result = new String[firstLength + secondLength];
        System.arraycopy(first, 0, result, 0, firstLength);
        System.arraycopy(second, 0, result, firstLength, secondLength);
        return result;
    }

    @Nullable
    private Cursor getRidesCursor() {
        Cursor cursor = null;
        try {
            CarArgs carArgs = getCarSelection();

            String selection = null;
            String[] selectionArgs = null;
            // With both bounds a ride must lie wholly inside the window; with one bound only that
            // side is checked.
            if (mStartTime > 0 && mEndTime > 0) {
                selection = "(start_time >= ? AND end_time <= ?)";
                selectionArgs = new String[]{String.valueOf(mStartTime), String.valueOf(mEndTime)};
            } else if (mStartTime > 0) {
                selection = "(start_time >= ?)";
                selectionArgs = new String[]{String.valueOf(mStartTime)};
            } else if (mEndTime > 0) {
                selection = "(end_time <= ?)";
                selectionArgs = new String[]{String.valueOf(mEndTime)};
            }

            if (selection == null) {
                if (carArgs.mSelection != null) {
                    // The car clause is wrapped in parentheses so its ORs do not bind with the
                    // ANDs added around it.
                    selection = "(" + carArgs.mSelection + ")";
                    selectionArgs = carArgs.mSelectionArgs;
                }
            } else if (carArgs.mSelection != null) {
                selection = selection + " AND " + "(" + carArgs.mSelection + ")";
                selectionArgs = concat(selectionArgs, carArgs.mSelectionArgs);
            }

            // The distance and visibility terms are always added. A NULL visibility flag counts as
            // visible. For start=1000, end=2000 and one checked car, the full clause is the time
            // clause AND (vin = ?) AND these terms, with args ["1000","2000",vin].
            if (selection == null) {
                // add min distance and visibility
                selection = "((total_distance >= 100)"
                        + " AND (is_visible IS NULL OR is_visible = 1)"
                        + " AND (logbookVisible IS NULL OR logbookVisible = 1))";
            } else {
                selection = selection
                        + " AND ((total_distance >= 100)"
                        + " AND (is_visible IS NULL OR is_visible = 1)"
                        + " AND (logbookVisible IS NULL OR logbookVisible = 1))";
            }

            // A null projection returns all columns; rides come newest first.
            cursor = mContext.getContentResolver().query(RideEntry.CONTENT_URI,
                    null, selection,
                    selectionArgs,
                    "start_time DESC");

            if (cursor != null) {
                try {
                    // Ensure the cursor window is filled.
                    cursor.getCount();
                    cursor.registerContentObserver(mObserver);
                } catch (RuntimeException ex) {
                    CursorUtils.closeCursor(cursor);
                    cursor = null;
                    Timber.e(ex, "Could not get visible Rides");
                }
            }
            return cursor;
        } finally {
            // Runs even when the query throws. The stored ride cursor is replaced by the new one,
            // or by null; the loader closes the previously delivered cursor after delivery.
            mRideCursor = cursor;
        }
    }

    @Nullable
    private Cursor getCarCursor(String vin) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CarEntity.CONTENT_URI, null,
                    "vin = ? AND status <> ?",
                    new String[]{vin, CarEntity.Status.DELETED.name()}, null);
            if (cursor != null) {
                try {
                    // Ensure the cursor window is filled.
                    cursor.getCount();
                    cursor.registerContentObserver(mObserver);
                } catch (RuntimeException ex) {
                    CursorUtils.closeCursor(cursor);
                    cursor = null;
                    Timber.e(ex, String.format("Could not load Car entry with VIN: %s", vin));
                }
            }
            return cursor;
        } finally {
            // Only a non-null cursor replaces mCarCursor, and the one stored before it is closed
            // first.
            if (cursor != null) {
                CursorUtils.closeCursor(mCarCursor);
                mCarCursor = cursor;
            }
        }
    }

    /**
     * Holds a selection and its arguments; both null means no car filter.
     */
    private class CarArgs {
        String mSelection;
        String[] mSelectionArgs;

        public CarArgs(String selection, String[] selectionArgs) {
            mSelection = selection;
            mSelectionArgs = selectionArgs;
        }
    }

}
