/*
 * Tracks one vehicle's tank levels and fuel prices on a single shared background thread, detects
 * refills and asks the user what the new fuel cost. Car data, enable/disable requests and
 * user-entered prices all arrive as messages, so every field is read and written only inside
 * handleMessage on that thread. A new VIN loads or creates its stored row through the content
 * resolver; each car value then runs checkChanges, which compares tank levels with the stored
 * ones, records refill data, writes the row back and requests the refill screen. Entered prices
 * are blended into a weighted average and stored, and current prices are published on the data
 * bus.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPricePrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPriceSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TankVolumeUnit;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.SignalsApplication;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db.FuelPriceEntity;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;

import timber.log.Timber;

/**
 * Listens for vehicle data changes, detects tank refills and shows the refill screen when needed.
 * Current fuel prices are published on {@link MibDataBus}.
 */
public class FuelPriceSignal extends Handler implements DataListener {

    /**
     * Keys of the Bundle built by recomputeFuelPricePrimary/Secondary and read back in
     * handleMessage.
     */
    private static final String BUNDLE_VALUE_KEY = "value";
    private static final String BUNDLE_VIN_KEY = "vin";
    private static final String HANDLER_THREAD_NAME = "fuelPriceThread";
    /**
     * Message codes dispatched in handleMessage; each public entry point posts one of them instead
     * of doing work on the caller's thread.
     */
    private static final int WHAT_MSG_DATA = 0x01;
    private static final int WHAT_MSG_ENABLE = 0x02;
    private static final int WHAT_MSG_DISABLE = 0x03;
    private static final int WHAT_MSG_SETTINGS_DATA_PRIMARY = 0x04;
    private static final int WHAT_MSG_SETTINGS_DATA_SECONDARY = 0x05;
    private static final int WHAT_MSG_FORCE_CHECK = 0x06;
    /**
     * Smallest rise in a reported tank level, in the units getLevel returns, that counts as a
     * refill: a stored 10.0 followed by 10.05 is ignored, while 10.0 followed by 12.0 starts a
     * refill.
     */
    public static final double TANK_REFILL_MIN_DIFF = 0.1;

    /**
     * Shared by every instance, so all signals handle their messages one after another on the same
     * thread.
     */
    private static HandlerThread sHandlerThread;

    /**
     * Creates and starts the thread on first use, and creates a new one if the previous thread is
     * no longer alive, so the looper handed to the constructor always belongs to a running thread.
     */
    private static HandlerThread getHandlerThread() {
        if (sHandlerThread == null || !sHandlerThread.isAlive()) {
            sHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            sHandlerThread.start();
        }
        return sHandlerThread;
    }
    //Listening for data from car
    private MibClient mMibClient;

    //Data from car
    @Nullable
    private FuelPriceEntity mFuelPriceEntity;
    /**
     * Latest value of each car data type; null until one arrives and cleared again by disable,
     * which makes checkChanges wait for fresh data after each enable.
     */
    private EngineTypes mEngineTypes;
    private TankLevelPrimary mTankLevelPrimary;
    private TankLevelSecondary mTankLevelSecondary;
    private GpsInformation mGpsInformation;

    /**
     * The disable posted here is the first message in the queue, so the instance starts with no
     * listener and empty state until enable is called.
     */
    public FuelPriceSignal() {
        super(getHandlerThread().getLooper());
        disable();
    }

    /**
     * Unit in which a tank of the given engine type is measured; engine types not listed here map
     * to unknown.
     */
    public static TankVolumeUnit getTankVolumeUnit(EngineType engineType) {
        switch (engineType) {
            case gas:
            case gas_LPG:
            case gas_CNG:
                return TankVolumeUnit.kg;
            case electric:
                return TankVolumeUnit.kw;
            case petrol_diesel:
            case petrol:
            case petrol_gasoline:
                return TankVolumeUnit.litre;
            default:
                return TankVolumeUnit.unknown;
        }
    }

    /**
     * Enables signal data processing. MibClient is used to get all needed data and DB is used to store.
     *
     * @param mibClient mibClient
     */
    public void enable(@NonNull MibClient mibClient) {
        // Listener registration happens later, on the handler thread, in the order this message is
        // queued relative to disable.
        sendMessage(obtainMessage(WHAT_MSG_ENABLE, mibClient));
    }

    public void disable() {
        // Drops every message queued before this disable, including delayed force checks. An
        // enable sent after it stays queued.
        removeCallbacksAndMessages(null);
        // Releasing the listener and clearing the cached values is done on the handler thread so
        // it cannot interleave with a data message being handled.
        sendEmptyMessage(WHAT_MSG_DISABLE);
    }

    @Override
    public void onDataUpdate(@NonNull DataObject dataObject) {
        // Can be called from any thread; queuing the object keeps all state changes on the handler
        // thread.
        sendMessage(obtainMessage(WHAT_MSG_DATA, dataObject));

    }

    /**
     * Re-runs checkChanges with the cached values, without waiting for new car data.
     */
    public void sendForceCheck() {
        sendEmptyMessage(WHAT_MSG_FORCE_CHECK);
    }

    /**
     * The delayed check is dropped if disable is called before it fires.
     */
    public void sendForceCheck(long delay) {
        sendEmptyMessageDelayed(WHAT_MSG_FORCE_CHECK, delay);
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs only on the shared handler thread, one message at a time.
        switch (msg.what) {
            case WHAT_MSG_DATA:
                if (msg.obj != null && msg.obj instanceof DataObject) {
                    DataObject value = (DataObject) msg.obj;
                    // Pull new fuel price entity from db in case the VIN changed.
                    if(value instanceof VehicleID) {
                        String newVIN = ((VehicleID) value).getId();
                        // The row is reloaded only when the VIN differs from the loaded one, so
                        // repeated VehicleID updates do not touch the database; a null VIN reaches
                        // setVehicleId and is ignored there.
                        if(mFuelPriceEntity == null || !TextUtils.equals(newVIN, mFuelPriceEntity.vin)) {
                            setVehicleId(newVIN);
                        }
                    }
                    else if (value instanceof EngineTypes) {
                        mEngineTypes = (EngineTypes) value;
                    }
                    else if (value instanceof TankLevelPrimary) {
                        mTankLevelPrimary = (TankLevelPrimary) value;
                    }
                    else if (value instanceof TankLevelSecondary) {
                        mTankLevelSecondary = (TankLevelSecondary) value;
                    }
                    else if (value instanceof GpsInformation) {
                        mGpsInformation = (GpsInformation) value;
                    }
                    // Check if any tank now has more fuel than previously.
                    checkChanges();
                }
                break;
            case WHAT_MSG_ENABLE:
                if (msg.obj != null && msg.obj instanceof MibClient) {
                    mMibClient = (MibClient) msg.obj;
                    // Only these five types are requested, and each of them is handled in the
                    // WHAT_MSG_DATA branch above.
                    mMibClient.addDataListener(this, VehicleID.class);
                    mMibClient.addDataListener(this, EngineTypes.class);
                    mMibClient.addDataListener(this, TankLevelPrimary.class);
                    mMibClient.addDataListener(this, TankLevelSecondary.class);
                    mMibClient.addDataListener(this, GpsInformation.class);
                }
                break;
            case WHAT_MSG_DISABLE:
                // Detaches from the client but keeps the reference; a later enable replaces it.
                if (mMibClient != null) {
                    mMibClient.releaseDataListener(this);
                }
                // Dropping the row means checkChanges only publishes after the next VehicleID
                // message reloads it.
                mFuelPriceEntity = null;
                mEngineTypes = null;
                mTankLevelPrimary = null;
                mTankLevelSecondary = null;
                mGpsInformation = null;
                break;
            case WHAT_MSG_SETTINGS_DATA_PRIMARY:
            case WHAT_MSG_SETTINGS_DATA_SECONDARY:
                if (msg.obj != null && msg.obj instanceof Bundle) {
                    Bundle bundle = (Bundle) msg.obj;
                    String vin = bundle.getString(BUNDLE_VIN_KEY, null);
                    // A missing value reads as -1 and is rejected below; zero passes and is stored
                    // as a price.
                    double value = bundle.getDouble(BUNDLE_VALUE_KEY, -1.0);

                    if(vin == null || value < 0)
                        break;

                    if(msg.what == WHAT_MSG_SETTINGS_DATA_PRIMARY) {
                        saveFuelPricePrimary(vin, value);
                    }
                    else {
                        saveFuelPriceSecondary(vin, value);
                    }

                    // Tagged whenever VIN and value pass the check, even when the save methods
                    // found no row to update.
                    CtaNames.tagCta(App.getInstance(), "car", msg.what == WHAT_MSG_SETTINGS_DATA_PRIMARY ? "fuel price primary" : "fuel price secondary");
                }
                break;
            case WHAT_MSG_FORCE_CHECK:
                checkChanges();
                break;
        }
    }

    /**
     * Sets the vehicle ID and sends data to receivers
     *
     * @param vehicleID vehicle ID
     */
    private void setVehicleId(String vehicleID) {
        if (vehicleID != null) {
            // getFuelPriceEntity can return null when a new row cannot be stored; sendSignal then
            // does nothing and checkChanges keeps waiting for a row.
            mFuelPriceEntity = getFuelPriceEntity(vehicleID);
            sendSignal();
        }
    }

    /**
     * Pulls entity from DB by {@link cz.quatano.android.oneapp.addonlib.mib.data.VehicleID} or creates and stores a new one.
     * Returns null if the new entity cannot be stored.
     *
     * @param vehicleID Vehicle VIN
     * @return FuelPriceEntity
     */
    @Nullable
    private FuelPriceEntity getFuelPriceEntity(String vehicleID) {
        Cursor cursor = null;
        try {
            // Looks the row up by VIN; when several rows match, the first one returned is used.
            cursor = App.getInstance().getContentResolver().query(FuelPriceEntity.CONTENT_URI, null, "vin = ?", new String[]{vehicleID}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new FuelPriceEntity(cursor);
            } else {
                // No row exists for this VIN yet, so one holding only the VIN is inserted and the
                // re-read stored row is returned, or null if the insert fails.
                FuelPriceEntity newEntity = new FuelPriceEntity(null);
                newEntity.vin = vehicleID;
                return saveFuelPriceEntity(newEntity);
            }
        } finally {
            // Closed in finally so the cursor is released on both the found and the insert path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the single row addressed by a row URI; null when the query returns nothing.
     */
    @Nullable
    private FuelPriceEntity getFuelPriceEntity(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new FuelPriceEntity(cursor);
            } else {
                return null;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Updates the row when the entity already has an id and inserts it otherwise; in both cases it
     * returns the row re-read from the provider, or null on failure.
     */
    @Nullable
    private FuelPriceEntity saveFuelPriceEntity(FuelPriceEntity fuelPriceEntity) {
        if (fuelPriceEntity.getId() != null) {
            Uri uri = ContentUris.withAppendedId(FuelPriceEntity.CONTENT_URI, fuelPriceEntity.getId());
            try {
                // Anything other than exactly one updated row is treated as a failure and returns
                // null.
                if (App.getInstance().getContentResolver().update(uri, fuelPriceEntity.getContentValues(), null, null) != 1) {
                    Timber.e("Could not update FuelPrice entity: %s", fuelPriceEntity.getContentValues().toString());
                    return null;
                }
                // Entity is now changed, even on other threads
                return getFuelPriceEntity(uri);
            } catch (NullPointerException e) {
                // The exception is logged and the method falls through to return null.
                Timber.e(e, "Null-pointer during FuelPriceEntity update");
            }
        } else {
            Uri uri = App.getInstance().getContentResolver().insert(FuelPriceEntity.CONTENT_URI, fuelPriceEntity.getContentValues());
            // Provider returns special Uri when insertion was unsuccessful.
            if (uri != null && ContentUris.parseId(uri) != -1) {
                // Entity is now changed, even on other threads
                return getFuelPriceEntity(uri);
            } else {
                Timber.w("Could not insert new FuelPrice entity: %s\nProvider replied with Uri: %s", fuelPriceEntity.getContentValues().toString(), uri != null ? uri.toString() : "null");
            }
        }
        // Reached after a failed insert or a caught exception during update.
        return null;
    }

    /**
     * Sets new fuel price value for primary tank by computing weighted average
     * by fuel amount: ((currentPrice * fuelAmountOld) + (newPrice * fuelAmountAdded)) / totalFuelAmount
     *
     * @param vin vehicle VIN
     * @param value new price
     */

    public void recomputeFuelPricePrimary(String vin, double value) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_VIN_KEY, vin);
        bundle.putDouble(BUNDLE_VALUE_KEY, value);
        // Only queues the request; the weighted average is computed and saved later on the handler
        // thread.
        sendMessage(obtainMessage(WHAT_MSG_SETTINGS_DATA_PRIMARY, bundle));
    }

    @WorkerThread
    private void saveFuelPricePrimary(String vin, double value) {
        // Reads the row from the database by VIN instead of using the loaded one, so a price can
        // be saved for a vehicle that is not the current one; a missing row is created first.
        FuelPriceEntity fuelPriceEntity = getFuelPriceEntity(vin);
        if (fuelPriceEntity != null) {
            // With 10 before the refill at a price of 1.5, 40 after it and a new price of 1.8: the
            // added 30 costs 54, the old 10 cost 15, and the stored price becomes 69 / 40 = 1.725.
            fuelPriceEntity.fuelPricePrimary = recomputeFuelPrice(fuelPriceEntity.tankLevelPrimaryBeforeRefill, fuelPriceEntity.fuelPricePrimaryBefore, fuelPriceEntity.tankLevelPrimaryAfterRefill, value);
            fuelPriceEntity.userFuelPricePrimary = value;
            // Clearing the flag stops resolveRefills from asking for this tank again until the
            // next refill is detected.
            fuelPriceEntity.tankRefillPrimary = false;
            FuelPriceEntity savedEntity = saveFuelPriceEntity(fuelPriceEntity);
            // Update private field if it has not been changed in mean time and send new data to receivers
            if (mFuelPriceEntity != null && vin.equals(mFuelPriceEntity.vin)) {
                // If saving failed, the in-memory values are kept so published prices still
                // reflect the user's input.
                mFuelPriceEntity = savedEntity != null ? savedEntity : fuelPriceEntity;
                sendSignal();
            }
        }
    }

    public void recomputeFuelPriceSecondary(String vin, double value) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_VIN_KEY, vin);
        bundle.putDouble(BUNDLE_VALUE_KEY, value);
        sendMessage(obtainMessage(WHAT_MSG_SETTINGS_DATA_SECONDARY, bundle));
    }

    @WorkerThread
    private void saveFuelPriceSecondary(String vin, double value) {
        FuelPriceEntity fuelPriceEntity = getFuelPriceEntity(vin);
        if (fuelPriceEntity != null) {
            fuelPriceEntity.fuelPriceSecondary = recomputeFuelPrice(fuelPriceEntity.tankLevelSecondaryBeforeRefill, fuelPriceEntity.fuelPriceSecondaryBefore, fuelPriceEntity.tankLevelSecondaryAfterRefill, value);
            fuelPriceEntity.userFuelPriceSecondary = value;
            fuelPriceEntity.tankRefillSecondary = false;
            FuelPriceEntity savedEntity = saveFuelPriceEntity(fuelPriceEntity);
            // Update private field if it has not been changed in mean time and send new data to receivers
            if (mFuelPriceEntity != null && vin.equals(mFuelPriceEntity.vin)) {
                mFuelPriceEntity = savedEntity != null ? savedEntity : fuelPriceEntity;
                sendSignal();
            }
        }
    }

    /**
     * Weighted average of the old price over the fuel that stayed in the tank and the new price
     * over the added fuel. When nothing was in the tank before (0), the result equals newPrice; an
     * after-refill level of 0 returns newPrice to avoid dividing by zero.
     */
    private double recomputeFuelPrice(double fuelAmountBefore, double fuelPriceBefore, double tankLevelAfterRefill, double newPrice) {
        if (tankLevelAfterRefill != 0) {
            double refillAmount = tankLevelAfterRefill - fuelAmountBefore;
            return ((fuelPriceBefore * fuelAmountBefore) + (refillAmount * newPrice)) / tankLevelAfterRefill;
        } else {
            return newPrice;
        }
    }

    /**
     * Needs the stored row, engine types and the primary level, plus the secondary level when the
     * secondary engine type is a known one; otherwise it only republishes the stored prices.
     */
    private void checkChanges() {
        // Missing data to resolve
        if(mFuelPriceEntity == null || mEngineTypes == null || mTankLevelPrimary == null || (isValidEngine(mEngineTypes.getSecondary()) && mTankLevelSecondary == null)) {
            sendSignal();
            return;
        }
        // Primary engine is refilled when no previous know tank level or tank level has risen more than TANK_REFILL_MIN_DIFF.
        boolean tankPrimaryRefilled = mFuelPriceEntity.tankLevelPrimary == null || mTankLevelPrimary.getLevel() - mFuelPriceEntity.tankLevelPrimary >= TANK_REFILL_MIN_DIFF;

        // Refill begin
        if (tankPrimaryRefilled && !mFuelPriceEntity.tankRefillPrimary) {
            // Store previous data for primary engine
            mFuelPriceEntity.fuelPricePrimaryBefore = mFuelPriceEntity.fuelPricePrimary != null ? mFuelPriceEntity.fuelPricePrimary : 0;
            // Taken only when a refill starts and no refill is pending, e.g. stored level 12 and
            // new level 35: before-level 12, after-level 35 and the current price become the
            // inputs for the next weighted average; a missing stored price or level counts as 0.
            mFuelPriceEntity.tankLevelPrimaryBeforeRefill = mFuelPriceEntity.tankLevelPrimary != null ? mFuelPriceEntity.tankLevelPrimary : 0;
            mFuelPriceEntity.tankLevelPrimaryAfterRefill = mTankLevelPrimary.getLevel();
            // The refill time is the update timestamp of the tank level that showed the rise, not
            // the time of this check.
            mFuelPriceEntity.refillDatePrimary = mTankLevelPrimary.getUpdatedAtTimestamp();
            // Location is left null when no GPS data has arrived yet.
            mFuelPriceEntity.refillGpsLatPrimary = mGpsInformation != null ? mGpsInformation.getLatitude() : null;
            mFuelPriceEntity.refillGpsLonPrimary = mGpsInformation != null ? mGpsInformation.getLongitude() : null;
        }
        // Set to true so it will not trigger another dialog screen when changed not finished
        mFuelPriceEntity.tankRefillPrimary = tankPrimaryRefilled || mFuelPriceEntity.tankRefillPrimary;
        // Only after other checks, otherwise we override it with current value
        mFuelPriceEntity.tankLevelPrimary = mTankLevelPrimary.getLevel();
        // Kept on the row so sendSignal can pick the unit without the live engine data.
        mFuelPriceEntity.engineTypePrimary = mEngineTypes.getPrimary();

        // Stays false when the secondary engine type is not a known one, so the secondary flag
        // then only keeps its stored value.
        boolean tankSecondaryRefilled = false;
        if(isValidEngine(mEngineTypes.getSecondary())) {
            // Secondary engine is refilled when no previous know tank level or tank level has risen more than TANK_REFILL_MIN_DIFF.
            tankSecondaryRefilled = mFuelPriceEntity.tankLevelSecondary == null || mTankLevelSecondary.getLevel() - mFuelPriceEntity.tankLevelSecondary >= TANK_REFILL_MIN_DIFF;
            // Refill begin
            if (tankSecondaryRefilled && !mFuelPriceEntity.tankRefillSecondary) {
                // Store previous data for secondary engine.
                mFuelPriceEntity.fuelPriceSecondaryBefore = mFuelPriceEntity.fuelPriceSecondary != null ? mFuelPriceEntity.fuelPriceSecondary : 0;
                mFuelPriceEntity.tankLevelSecondaryBeforeRefill = mFuelPriceEntity.tankLevelSecondary != null ? mFuelPriceEntity.tankLevelSecondary : 0;
                // As for the primary tank, these values are only captured at the start of a refill
                // and feed saveFuelPriceSecondary's average.
                mFuelPriceEntity.tankLevelSecondaryAfterRefill = mTankLevelSecondary.getLevel();
                mFuelPriceEntity.refillDateSecondary = mTankLevelSecondary.getUpdatedAtTimestamp();
                mFuelPriceEntity.refillGpsLatSecondary = mGpsInformation != null ? mGpsInformation.getLatitude() : null;
                // Location is left null when no GPS data has arrived yet.
                mFuelPriceEntity.refillGpsLonSecondary = mGpsInformation != null ? mGpsInformation.getLongitude() : null;
            }
        }
        // Set to true so it will not trigger another dialog screen when changed not finished
        mFuelPriceEntity.tankRefillSecondary = tankSecondaryRefilled || mFuelPriceEntity.tankRefillSecondary;
        // Only after other checks, otherwise we override it with current value
        mFuelPriceEntity.tankLevelSecondary = isValidEngine(mEngineTypes.getSecondary()) ? mTankLevelSecondary.getLevel() : null;
        // Stored even when it is not a known type, in which case the secondary level above was set
        // to null.
        mFuelPriceEntity.engineTypeSecondary = mEngineTypes.getSecondary();

        // If the write fails, the in-memory row with this check's changes stays in use.
        FuelPriceEntity savedEntity = saveFuelPriceEntity(mFuelPriceEntity);
        if(savedEntity != null)
            mFuelPriceEntity = savedEntity;

        // A refill flag stays true until the user's price is saved, so every later check asks for
        // the screen again; showRefillDialog skips it when one is already open.
        resolveRefills();
        sendSignal();
    }

    /**
     * Asks about at most one tank per call, primary first; the secondary tank is asked about only
     * once the primary flag has been cleared.
     */
    private void resolveRefills(){

        if(mFuelPriceEntity == null)
            return;

        // Show the refill screen if needed.
        if(mFuelPriceEntity.tankRefillPrimary) {
            // Passes the last user-entered price of this tank as the first argument, together with
            // the unit for the current primary engine type.
            showRefillDialog(mFuelPriceEntity.userFuelPricePrimary, getTankVolumeUnit(mEngineTypes.getPrimary()), mFuelPriceEntity.vin, true);
        }
        else if(mFuelPriceEntity.tankRefillSecondary) {
            showRefillDialog(mFuelPriceEntity.userFuelPriceSecondary, getTankVolumeUnit(mEngineTypes.getSecondary()), mFuelPriceEntity.vin, false);
        }
    }

    /**
     * True for the same seven engine types that getTankVolumeUnit maps to a known unit; any other
     * value means there is no usable secondary tank.
     */
    private boolean isValidEngine(EngineType engineType) {
        switch (engineType) {
            case gas:
            case gas_LPG:
            case gas_CNG:
            case electric:
            case petrol_diesel:
            case petrol:
            case petrol_gasoline:
                return true;
            default:
                return false;
        }
    }

    private void sendSignal() {

        // The currency comes from the app settings, so nothing is published until both settings
        // and a stored row exist.
        AppSettings appSettings = App.getInstance().getAuthorizationManager().getAppSettings();

        if(mFuelPriceEntity == null || appSettings == null) {
            return;
        }

        // Each tank is published only once it has a price, so a tank that never got a price is not
        // sent at all.
        if(mFuelPriceEntity.fuelPricePrimary != null) {
            MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(FuelPricePrimary.class,
                    new FuelPricePrimary(getTankVolumeUnit(mFuelPriceEntity.engineTypePrimary), mFuelPriceEntity.fuelPricePrimary, appSettings.getCurrency(),
                            mFuelPriceEntity.refillDatePrimary, mFuelPriceEntity.refillGpsLatPrimary, mFuelPriceEntity.refillGpsLonPrimary)));
        }

        if(mFuelPriceEntity.fuelPriceSecondary != null) {
            MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(FuelPriceSecondary.class,
                    new FuelPriceSecondary(getTankVolumeUnit(mFuelPriceEntity.engineTypeSecondary), mFuelPriceEntity.fuelPriceSecondary, appSettings.getCurrency(),
                            mFuelPriceEntity.refillDateSecondary, mFuelPriceEntity.refillGpsLatSecondary, mFuelPriceEntity.refillGpsLonSecondary)));
        }
    }

    private void showRefillDialog(@Nullable Double fuelAmount, TankVolumeUnit fuelUnit, String vin, boolean primary) {

        // Marks the achievement whenever the first argument is a positive number, before the
        // screen is shown.
        if(fuelAmount != null && fuelAmount > 0) {
            GameAchievement.markAsEarned(GameAchievement.RUNNING_ON_FUMES);
        }

        // The application mode decides whether a fullscreen fragment or a fullscreen dialog is
        // shown.
        ApplicationMode appMode = SignalsApplication.getInstance().getApplicationMode();

        switch (appMode) {
            case AUTO:
                // Shown only when no screen with the same tag is open, so repeated checks during
                // one refill do not stack screens.
                if(SignalsApplication.getInstance().findFullscreenFragment(RefillAutoScreen.class.getName()) == null){
                    RefillAutoScreen refillAutoScreen = new RefillAutoScreen();
                    refillAutoScreen.setArguments(RefillAutoScreen.createArgs(fuelAmount, fuelUnit, false, vin, primary));
                    SignalsApplication.getInstance().showFullscreenFragment(refillAutoScreen, RefillAutoScreen.class.getName());
                }
                break;
            default:
                // Same duplicate check by tag as the fragment case, for the dialog used in every
                // mode other than AUTO.
                if(SignalsApplication.getInstance().findFullscreenFragment(RefillFullscreenDialog.class.getName()) == null)
                SignalsApplication.getInstance().showFullscreenDialog(RefillFullscreenDialog.class, RefillFullscreenDialog.createArgs(fuelAmount, fuelUnit, false, vin, primary),
                        RefillFullscreenDialog.class.getName());
                break;
        }
    }
}
