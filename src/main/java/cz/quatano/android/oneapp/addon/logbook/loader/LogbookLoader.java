/*
 * Loads in the background the ride whose end time is still empty, looks up its car by vin, and
 * turns the ride into formatted values in a Result. One ForceLoadContentObserver is registered on
 * the ride content URI on the first load and on each queried cursor, so data changes reach the
 * loader and trigger a reload. The ride and car cursors stay open in fields until the next load
 * replaces them or onReset closes them. mResult and mValid are shared between loadInBackground and
 * onStartLoading: a cached valid result is delivered at once, and a load is forced when content
 * changed or no valid result exists.
 */
package cz.quatano.android.oneapp.addon.logbook.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Spanned;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

public class LogbookLoader extends AsyncTaskLoader<LogbookLoader.Result> {

    /**
     * Kept open after the load so its registered observer keeps reporting changes; closed only
     * when a newer cursor replaces it or on reset.
     */
    private Cursor mActualCursor;
    private Cursor mCarCursor;

    /**
     * Filled only by loadInBackground; the Spanned arrays are whatever the unit format helpers
     * return for the user's unit settings.
     */
    public class Result{
        public long mStartTime;
        public String mDriveTime;
        public String mTotalTime;
        public Spanned[] mAverageConsumption;
        public Spanned[] mTotalDistance;
        public Spanned[] mTemperature;
        public boolean mIcyRoad;
    }

    /**
     * True only after a load has run every step; any early return leaves it false, and
     * onStartLoading treats false as a reason to reload.
     */
    private boolean mValid = false;
    private Result mResult = null;

    /**
     * One observer is shared by the resolver registration and every cursor registration, so each
     * of them feeds the same content-changed signal.
     */
    private final Loader<Result>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private boolean mRideObserverRegistered = false;

    public LogbookLoader(Context context) {
        super(context);
    }

    @Override
    public Result loadInBackground() {
        mValid = false;
        // Registered once per loader lifetime, with descendant URIs included; onReset clears the
        // flag so the next load registers again.
        if (!mRideObserverRegistered) {
            getContext().getContentResolver().registerContentObserver(RideEntry.CONTENT_URI,
                    true, mObserver);
            mRideObserverRegistered = true;
        }

        // we get ride on which application has been started
        Cursor actualRideCursor = getActualRide();
        // No open ride gives a null result; the cursors from the previous load are left as they
        // were.
        if (actualRideCursor == null || !actualRideCursor.moveToFirst()) {
            mResult = null;
            mValid = false;
            return mResult;
        }
        // The old cursor is closed only after the new one has passed the checks, so a failed
        // lookup never leaves the field pointing at a closed cursor.
        CursorUtils.closeCursor(mActualCursor);     //close old cursor
        mActualCursor = actualRideCursor;
        RideEntry actualRide = new RideEntry(actualRideCursor);

        //we get car on where ride happened
        Cursor carCursor = getCar(actualRide.getVin());
        if (carCursor == null || !carCursor.moveToFirst()) {
            mResult = null;
            mValid = false;
            return mResult;
        }
        CursorUtils.closeCursor(mCarCursor);     //close old cursor
        mCarCursor = carCursor;
        CarEntity car = new CarEntity(carCursor);

        AppUnitEnum unitSetting = Application.getInstance().getUnits();
        AppTemperatureUnit temperatureUnit = Application.getInstance().getTemperatureUnits();
        Result result = new Result();
        result.mStartTime = actualRide.getStartTime();
        // Elapsed time is measured against the wall clock at load time, e.g. a ride started 90
        // minutes ago passes 5,400,000 to formatTimePeriod.
        result.mTotalTime = DataFormatUtils
                .formatTimePeriod(System.currentTimeMillis() - actualRide.getStartTime());
        result.mDriveTime = DataFormatUtils.formatTimePeriod(actualRide.getDriveTime());
        // The stored average is scaled by 100000 before formatting, so 0.00006 is passed as 6.0 in
        // the base unit of the car's primary engine type.
        result.mAverageConsumption = ConsumptionUnit.format(
                getContext(),
                actualRide.getAverageConsumptionPrimary() * 100.0 * 1000.0,
                ConsumptionUnit.getBaseUnit(car.engineTypePrimary),
                car.engineTypePrimary,
                unitSetting);
        // The stored distance is divided by 1000 and passed as kilometres, so 12500 is formatted
        // as 12.5 km and then converted to the user's unit.
        result.mTotalDistance = DistanceUnit.format(getContext(),
                actualRide.getDistance() / 1000.0,
                DistanceUnit.km,
                unitSetting);
        // The stored temperature is treated as Celsius and converted to the user's temperature
        // setting.
        result.mTemperature = TemperatureUnit.format(getContext(),
                actualRide.getTemperature(),
                TemperatureUnit.C,
                temperatureUnit);
        result.mIcyRoad = actualRide.isIcyRoad();

        mResult = result;
        mValid = true;
        return mResult;
    }

    public Result getResult() {
        return mResult;
    }

    public boolean isValid() {
        return mValid;
    }

    /**
     * Get actual ride. - this is ride on which application was started and has not been ended yet
     */
    @Nullable
    private Cursor getActualRide() {
        // Only the first matching row is used, because callers read the cursor after moveToFirst;
        // any further rides without an end time are ignored.
        Cursor cursor = getContext().getContentResolver()
                .query(RideEntry.CONTENT_URI, // URI
                        null,                               // all columns
                        // select
                        "end_time IS NULL",
                        // no selection args
                        null,
                        // no sort order
                        null);
        // The helper has already closed an empty cursor, so null here means there is nothing left
        // to close.
        if (!registerCursorContentObserver(cursor)) {
            return null;
        }
        return cursor;
    }

    /**
     * Register content observer on cursor
     *
     * @return true if registration was successful, false otherwise
     */
    private boolean registerCursorContentObserver(Cursor cursor) {
        // registers this class so it will receive notification about changing data
        if (cursor != null && cursor.moveToFirst()) {
            // On a runtime failure the cursor is closed before the exception is rethrown, so it
            // does not stay open.
            try {
                cursor.getCount();
                cursor.registerContentObserver(mObserver);
                return true;
            } catch (RuntimeException e) {
                cursor.close();
                throw e;
            }
        }
        // An empty result is closed here, and false makes the caller return null instead of the
        // cursor.
        CursorUtils.closeCursor(cursor);
        return false;
    }

    /**
     * Get car on which ride was made.
     * @param vin - vin of car
     */
    private Cursor getCar(String vin) {
        // The vin is passed as a selection argument rather than written into the selection string.
        Cursor cursor = getContext().getContentResolver()
                .query(CarEntity.CONTENT_URI,   // URI
                        null,                   // all columns
                        "vin = ?",              // select
                        new String[]{vin},      // selection args
                        null);                  // no sort order

        if (!registerCursorContentObserver(cursor)) {
            return null;
        }
        return cursor;
    }


    /**
     * takeContentChanged also clears the pending-change flag, so a change reported while stopped
     * causes exactly one reload here.
     */
    @Override
    protected void onStartLoading() {
        // if we have results, and there are any changes, or result doesn't exist, lets reload!
        if (mResult != null && mValid) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null || !mValid) {
            forceLoad();
        }
    }

    /**
     * Unregisters the resolver observer, closes both cursors and clears the result, so the next
     * start always loads again.
     */
    @Override
    protected void onReset() {
        super.onReset();
        if (mRideObserverRegistered){
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mRideObserverRegistered = false;
        }
        CursorUtils.closeCursor(mActualCursor);
        CursorUtils.closeCursor(mCarCursor);
        mResult = null;
        mValid = false;
    }
}
