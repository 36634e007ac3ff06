/*
 * Formats the statistics of the ride that has no end time into rows of Spanned text on a
 * background thread and caches them until reset. The matching car's data decides whether the
 * second row shows peak g-force or average output power. The ride and car cursors stay open with a
 * content observer on them, so later changes to that data force a new load.
 */
package cz.quatano.android.oneapp.addon.drive.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.LongitudinalAcceleration;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader for constructing one dynamic car data
 */
public class DynamicTabCarLoader extends AsyncTaskLoader<Spanned[][]> {

    /**
     * Registered on the ride and car cursors; a notified change reloads while started, or is kept
     * for takeContentChanged while stopped.
     */
    private final Loader<Spanned[][]>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private Spanned[][] mCached;

    public DynamicTabCarLoader(@NonNull final Context context) {
        super(context);
    }

    /**
     * Held open between loads so the observer on them keeps working; each load closes the previous
     * pair only after the new cursors have been registered.
     */
    private Cursor mRideCursor;
    private Cursor mCarCursor;

    @Nullable
    @Override
    public Spanned[][] loadInBackground() {

        final List<Spanned[]> data = new ArrayList<>();
        final Cursor rideCursor = getContext().getContentResolver().query(RideEntry.CONTENT_URI,
            null, "end_time IS NULL", null, null);
        Cursor carCursor = null;

        if (rideCursor != null) {
            if (rideCursor.moveToFirst()) {
                final RideEntry rideEntry = new RideEntry(rideCursor);
                carCursor = getContext().getContentResolver().query(CarEntity.CONTENT_URI, null, "vin = ?", new String[]{rideEntry.getVin()}, null);
                final AppUnitEnum units = Application.getInstance().getUnits();

                // The stored average is multiplied by 1000 and passed with SpeedUnit.mps as its
                // source unit, so a stored 0.02 goes in as 20.0.
                data.add(SpeedUnit.format(getContext(), rideEntry.mAvrgVehicleSpeed * 1000.0, SpeedUnit.mps, units));

                // Largest magnitude of the four peaks: front and rear are converted to g first,
                // left and right are used as stored; front -0.4, rear 0.3, left 0.5 and right -0.6
                // give 0.6.
                final double maxG = Math.max(0, Math.max(Math.abs(LongitudinalAcceleration.convertToG(rideEntry.mMaxFrontAcceleration)),
                    Math.max(Math.abs(LongitudinalAcceleration.convertToG(rideEntry.mMaxRearAcceleration)),
                        Math.max(Math.abs(rideEntry.mMaxLeftAcceleration),
                            Math.abs(rideEntry.mMaxRightAcceleration)))));
                final Spanned gForce = new SpannedString(DataFormatUtils.formatDoubleOneDecimal(maxG));
                data.add(new Spanned[]{gForce,
                    new SpannedString(""),// unit is not used for g-force
                    gForce,
                    new SpannedString(getContext().getString(R.string.drive_max_g))});

                data.add(SpeedUnit.format(getContext(), rideEntry.mMaxVehicleSpeed * 1000.0, SpeedUnit.mps, units));

                final Spanned rpmPower = new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(rideEntry.mAvrgEngineSpeed));
                data.add(new Spanned[]{rpmPower, new SpannedString(""), rpmPower});

                final Spanned maxRpmPower = new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(rideEntry.mMaxEngineSpeed));
                data.add(new Spanned[]{maxRpmPower, new SpannedString(""), maxRpmPower});

                if (carCursor != null) {
                    if (carCursor.moveToFirst()) {
                        CarEntity car = new CarEntity(carCursor);
                        if (car.outputPowerAvailable) {
                            // When the car reports output power, the g-force row at index 1 is
                            // replaced in place, so the rows after it keep their positions.
                            data.remove(1);
                            Spanned hpValue = new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(CurrentOutputPower.convertToHp(rideEntry.mAvgOutputPower)));
                            Spanned hpUnit = new SpannedString(getContext().getString(R.string.unit_output_power_hp));
                            data.add(1, new Spanned[]{hpValue, hpUnit, new SpannedString(TextUtils.concat(hpValue, " ", hpUnit)), new SpannedString(getContext().getString(R.string.drive_avg_power))});
                        }
                    }
                    carCursor.registerContentObserver(mObserver);
                }
            }
            // Watched even when it has no rows, so later ride changes can still trigger a reload.
            rideCursor.registerContentObserver(mObserver);
        }

        CursorUtils.closeCursor(mRideCursor);
        mRideCursor = rideCursor;

        CursorUtils.closeCursor(mCarCursor);
        mCarCursor = carCursor;
        // With no ride in progress, or a null ride cursor, this is an empty array rather than
        // null.
        return data.toArray(new Spanned[data.size()][]);
    }

    @Override
    public void deliverResult(@Nullable final Spanned[][] data) {
        super.deliverResult(data);
        mCached = data;
    }

    @Override
    protected void onStartLoading() {
        if (mCached != null) {
            deliverResult(mCached);
        }

        // Reloads when nothing is cached yet or a change arrived while the loader was stopped.
        if (mCached == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        mCached = null;

        CursorUtils.closeCursor(mCarCursor);
        CursorUtils.closeCursor(mRideCursor);
    }
}
