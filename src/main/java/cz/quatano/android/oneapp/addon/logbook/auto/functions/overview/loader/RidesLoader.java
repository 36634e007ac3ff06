/*
 * Loads the visible rides in a background CursorLoader. When a car is given, only that car's rides
 * are loaded, newest start time first. Each ride row becomes a RideEntry with its car attached,
 * and the list is kept in mRides for getRides, while the raw cursor is the loader's result. Rides
 * without a VIN, or whose car is missing, deleted or has no status, are left out. Every cursor
 * opened registers mObserver, so a change to rides or cars forces a reload. onReset closes both
 * held cursors.
 */
package cz.quatano.android.oneapp.addon.logbook.auto.functions.overview.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.util.ArrayList;

import timber.log.Timber;

public class RidesLoader extends CursorLoader {

    private static final String VISIBLE_ONLY_SELECTION = "(logbookVisible = 1)";

    private Context mContext;

    private Cursor mRideCursor;

    private CarEntity carEntity;

    /**
     * Calls the loader's onContentChanged when data behind a registered cursor changes, which
     * starts a new load.
     */
    private final Loader<Cursor>.ForceLoadContentObserver mObserver = new Loader.ForceLoadContentObserver();
    private ArrayList<RideEntry> mRides;
    private Cursor mCarCursor;


    public RidesLoader(Context context, @NonNull CarEntity carEntity) {
        super(context);
        this.mContext = context;
        this.carEntity = carEntity;

    }

    /**
     * A ride that matches the given car reuses that CarEntity without a query. Any other ride
     * looks up its car by VIN, which is always the case once onReset has set carEntity to null.
     */
    @Override
    public Cursor loadInBackground() {
        final CarEntity carEntity = this.carEntity;
        Cursor cursor = getRidesCursor();
        // A null or empty cursor leaves an empty list in mRides.
        ArrayList<RideEntry> formatted = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                RideEntry rideEntry = new RideEntry(cursor);
                if (TextUtils.isEmpty(rideEntry.getVin())) {
                    // Do not process a entry without car
                    continue;
                }
                if (carEntity != null && carEntity.vin.equals(rideEntry.getVin())) {
                    if (carEntity.status == null || carEntity.status == CarEntity.Status.DELETED) {
                        continue;
                    }
                    rideEntry.setCar(carEntity);
                    formatted.add(rideEntry);
                }else{
                    Cursor carCursor = getCarCursor(rideEntry.getVin());
                    if (carCursor != null) {
                        if (carCursor.getCount() > 0 && carCursor.moveToFirst()) {
                            rideEntry.setCar(new CarEntity(carCursor));
                            formatted.add(rideEntry);
                        }
                        carCursor.close();
                    }
                }
            }
        }
        mRides = formatted;
        return cursor;
    }

    /**
     * Returns an empty list before the first load and after a reset.
     */
    @NonNull
    public ArrayList<RideEntry> getRides() {
        return mRides != null ? mRides : new ArrayList<RideEntry>();
    }

    /**
     * With a car set, the result is "vin = ?" with the car's VIN; with no car, both parts are
     * null, so no VIN filter is applied.
     */
    @NonNull
    private CarArgs getCarSelection() {
        if (carEntity != null) {
            ArrayList<String> args = new ArrayList<>();
            ArrayList<String> selection = new ArrayList<>();

            selection.add("vin = ?");
            args.add(String.valueOf(carEntity.vin));

            if (selection.isEmpty()) {
                return new CarArgs(null, null);
            } else {
                String selectionStatement = TextUtils.join(" OR ", selection);
                String[] selectionArgs = args.toArray(new String[]{});
                return new CarArgs(selectionStatement, selectionArgs);
            }
        }
        return new CarArgs(null, null);
    }

    /**
     * Null arrays are treated as absent: two nulls give null, and one null returns the other array
     * unchanged. Otherwise first is followed by second, so {"a"} and {"b","c"} give {"a","b","c"}.
     */
    public String[] concat(String[] first, String[] second) {
        if (first == null && second == null) {
            return null;
        }
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }


        String[] both = new String[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    @Nullable
    private Cursor getRidesCursor() {
        Cursor cursor = null;
        try {
            CarArgs carSelection = getCarSelection();

            String selection = null;
            String[] selectionArgs = null;
            if (carSelection.mSelection != null) {
                selection = "(" + carSelection.mSelection + ")";
                selectionArgs = carSelection.mSelectionArgs;
            }

            if (selection == null) {
                selection = VISIBLE_ONLY_SELECTION;
            } else {
                selection += " AND " + VISIBLE_ONLY_SELECTION;
            }

            cursor = mContext.getContentResolver().query(RideEntry.CONTENT_URI, null, selection,
                    selectionArgs, "start_time DESC");

            if (cursor != null) {
                try {
                    // Calling getCount makes the cursor run its query now, so a failure is caught
                    // here and the cursor is closed and replaced with null.
                    cursor.getCount();

                    cursor.registerContentObserver(mObserver);
                } catch (RuntimeException ex) {
                    CursorUtils.closeCursor(cursor);
                    cursor = null;
                    Timber.e(ex, "Could not get visible Rides");
                }
            }
        } finally {
            // Replace the previously held rides cursor
            CursorUtils.closeCursor(mRideCursor);
            mRideCursor = cursor;
        }
        return cursor;
    }


    /**
     * Load cursor of the non-deleted car with the given VIN
     *
     * @return requested cursor
     */
    @Nullable
    private Cursor getCarCursor(String vin) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(CarEntity.CONTENT_URI, null,
                            "vin = ? AND status <> ?",
                            new String[]{vin, CarEntity.Status.DELETED.name()}, null);

            if (cursor != null) {
                try {
                    cursor.getCount();

                    cursor.registerContentObserver(mObserver);
                } catch (RuntimeException ex) {
                    CursorUtils.closeCursor(cursor);
                    cursor = null;
                    Timber.e(ex, String.format("Could not load Car entry with VIN: %s", vin));
                }
            }
        } finally {
            // Replace the previously held car cursor
            if (cursor != null) {
                CursorUtils.closeCursor(mCarCursor);
                mCarCursor = cursor;
            }
        }
        return cursor;
    }

    /**
     * Clears carEntity and mRides as well as the cursors, so a load after reset has no car filter
     * and getRides returns an empty list until it finishes.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the cursors are closed when stopping the loader.
        CursorUtils.closeCursor(mRideCursor);
        mRideCursor = null;

        CursorUtils.closeCursor(mCarCursor);
        mCarCursor = null;

        carEntity = null;

        mRides = null;
    }

    /**
     * Holds a selection string and its arguments; null in both means no car filter.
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
