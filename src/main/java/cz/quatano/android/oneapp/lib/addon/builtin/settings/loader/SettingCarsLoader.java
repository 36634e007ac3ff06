package cz.quatano.android.oneapp.lib.addon.builtin.settings.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db.FuelPriceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the cars shown in settings (every car not deleted, or the one car of the given VIN) and,
 * when exactly one car is loaded, its fuel prices. Any change to the cars or the fuel prices loads
 * again.
 */
public class SettingCarsLoader extends AsyncTaskLoader<List<CarEntity>> {

    private final Loader<List<CarEntity>>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    @Nullable
    private final String mVin;

    @Nullable
    private List<CarEntity> mCached;
    @Nullable
    private FuelPriceEntity mFuelPriceEntity;

    /**
     * Cursors stay open while their observers are registered, and are closed when replaced or on
     * reset.
     */
    private Cursor mCarCursor;
    private Cursor mFuelPriceCursor;

    /**
     * @param context context
     * @param vin     VIN of the only car to load, or null for every car
     */
    public SettingCarsLoader(@NonNull Context context, @Nullable String vin) {
        super(context);
        mVin = vin;
    }

    @Override
    public List<CarEntity> loadInBackground() {
        final List<CarEntity> cars = new ArrayList<>();
        final Cursor carCursor;
        if (mVin == null) {
            carCursor = getContext().getContentResolver().query(CarEntity.CONTENT_URI, null,
                    CarEntity.COL_STATUS + " <> ?", new String[]{CarEntity.Status.DELETED.name()}, null);
        } else {
            carCursor = getContext().getContentResolver().query(CarEntity.CONTENT_URI, null,
                    CarEntity.COL_VIN + " = ? AND " + CarEntity.COL_STATUS + " <> ?",
                    new String[]{mVin, CarEntity.Status.DELETED.name()}, null);
        }

        if (carCursor != null) {
            while (carCursor.moveToNext()) {
                cars.add(new CarEntity(carCursor));
            }
            carCursor.registerContentObserver(mObserver);
        }

        // Fuel prices are shown only for a single car.
        FuelPriceEntity fuelPriceEntity = null;
        final Cursor fuelPriceCursor;
        if (cars.size() == 1) {
            fuelPriceCursor = getContext().getContentResolver().query(FuelPriceEntity.CONTENT_URI, null,
                    FuelPriceEntity.COL_VIN + " = ?", new String[]{cars.get(0).vin}, null);
        } else {
            fuelPriceCursor = getContext().getContentResolver().query(FuelPriceEntity.CONTENT_URI, null,
                    null, null, null);
        }
        if (fuelPriceCursor != null) {
            if (cars.size() == 1 && fuelPriceCursor.moveToFirst()) {
                fuelPriceEntity = new FuelPriceEntity(fuelPriceCursor);
            }
            fuelPriceCursor.registerContentObserver(mObserver);
        }
        mFuelPriceEntity = fuelPriceEntity;

        CursorUtils.closeCursor(mCarCursor);
        mCarCursor = carCursor;
        CursorUtils.closeCursor(mFuelPriceCursor);
        mFuelPriceCursor = fuelPriceCursor;
        return cars;
    }

    /**
     * Fuel prices of the only loaded car
     *
     * @return fuel prices or null when no or more cars are loaded or no price is stored yet
     */
    @Nullable
    public FuelPriceEntity getFuelPriceEntity() {
        return mFuelPriceEntity;
    }

    @Override
    public void deliverResult(@Nullable List<CarEntity> data) {
        super.deliverResult(data);
        mCached = data;
    }

    @Override
    protected void onStartLoading() {
        if (mCached != null) {
            deliverResult(mCached);
        }

        if (mCached == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        mCached = null;

        CursorUtils.closeCursor(mCarCursor);
        CursorUtils.closeCursor(mFuelPriceCursor);
    }
}
