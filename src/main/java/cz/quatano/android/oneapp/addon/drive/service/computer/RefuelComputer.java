/*
 * Detects a refill of the primary or secondary tank during the current measurement and reports it
 * under a content key. Each tank-level update is compared with the previous reading kept in the
 * shared objects table, and a rise of at least 0.1 sets that tank's refill flag. A vehicle ID
 * update looks up the fuel price record for that VIN to decide whether the tank has any earlier
 * refill on record. A refill counts only when it is not the vehicle's first. All four flags are
 * saved to and reloaded from shared preferences.
 */
package cz.quatano.android.oneapp.addon.drive.service.computer;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.computer.Computer;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db.FuelPriceEntity;

import java.util.Hashtable;

/**
 * Detects refuelling of the primary and the secondary tank.
 */
public class RefuelComputer extends Computer
{
    private static final String SP_REFILL_PRIMARY = "refillPrimary";
    private static final String SP_REFILL_SECONDARY = "refillSecondary";
    private static final String SP_VEHICLE_FIRST_REFILL_PRIMARY = "firstRefillPrimary";
    private static final String SP_VEHICLE_FIRST_REFILL_SECONDARY = "firstRefillSecondary";

    private final String  mContentKey;
    /**
     * First-refill flags suppress refuel reporting while no earlier price or pre-refill tank level
     * is stored for the vehicle.
     */
    private boolean mVehicleFirstRefillPrimary;
    private boolean mVehicleFirstRefillSecondary;
    /**
     * Refill flags stick once set and are cleared only by onReset.
     */
    private boolean mRefillPrimary;
    private boolean mRefillSecondary;

    public RefuelComputer(Context context, Looper looper, String className, @Nullable String contentKey)
    {
        super(context, looper, className);
        mContentKey = contentKey;
    }

    @Override
    protected void onReloadPersistent(SharedPreferences sharedPreferences)
    {
        super.onReloadPersistent(sharedPreferences);
        mRefillPrimary = sharedPreferences.getBoolean(SP_REFILL_PRIMARY, false);
        mRefillSecondary = sharedPreferences.getBoolean(SP_REFILL_SECONDARY, false);
        // The default is true, so no refuel is reported until a VehicleID lookup shows an earlier
        // refill.
        mVehicleFirstRefillPrimary = sharedPreferences.getBoolean(SP_VEHICLE_FIRST_REFILL_PRIMARY, true);
        mVehicleFirstRefillSecondary = sharedPreferences.getBoolean(SP_VEHICLE_FIRST_REFILL_SECONDARY, true);
    }

    @Override
    protected void onSavePersistent(SharedPreferences.Editor editor)
    {
        super.onSavePersistent(editor);
        editor.putBoolean(SP_REFILL_PRIMARY, mRefillPrimary);
        editor.putBoolean(SP_REFILL_SECONDARY, mRefillSecondary);
        editor.putBoolean(SP_VEHICLE_FIRST_REFILL_PRIMARY, mVehicleFirstRefillPrimary);
        editor.putBoolean(SP_VEHICLE_FIRST_REFILL_SECONDARY, mVehicleFirstRefillSecondary);
    }

    /**
     * Define input for this computer
     *
     * @return {@link DataObject} source with which the compute() is running
     */
    @NonNull
    @Override
    protected Class<? extends DataObject>[] getComputerSourceDataObjects()
    {
        return new Class[]{VehicleID.class, TankLevelPrimary.class, TankLevelSecondary.class};
    }

    @Override
    protected void onReset(SharedPreferences.Editor editor)
    {
        super.onReset(editor);
        // Only the refill flags are cleared; the first-refill flags stay as they are until the
        // next VehicleID lookup.
        mRefillPrimary = false;
        mRefillSecondary = false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void compute(final Hashtable<String, DataObject> objects, @NonNull DataObject dataObject)
    {
        if(dataObject instanceof TankLevelPrimary)
        {
            // Hashtable.put returns the replaced value, so oldData is the previous reading. The
            // first reading has none and cannot trigger a refill. For example, 0.40 then 0.55
            // gives 0.15, which meets the 0.1 threshold. After the flag is set, later drops do not
            // clear it.
            final TankLevelPrimary oldData = (TankLevelPrimary) objects.put(TankLevelPrimary.class.getName(), dataObject);
            // Detect refuel event
            if (oldData != null && !mRefillPrimary)
                mRefillPrimary = ((TankLevelPrimary) dataObject).getLevel() - oldData.getLevel() >= 0.1;
        }

        if(dataObject instanceof TankLevelSecondary)
        {
            final TankLevelSecondary oldData = (TankLevelSecondary) objects.put(TankLevelSecondary.class.getName(), dataObject);
            // Detect refuel event
            if (oldData != null && !mRefillSecondary)
                mRefillSecondary = ((TankLevelSecondary) dataObject).getLevel() - oldData.getLevel() >= 0.1;
        }

        if(dataObject instanceof VehicleID)
        {
            // A null ID leaves both first-refill flags unchanged.
            String vehicleId = ((VehicleID) dataObject).getId();
            if(vehicleId != null)
            {
                Cursor cursor = mContext.getContentResolver().query(FuelPriceEntity.CONTENT_URI,
                        null,
                        "vin = ?", new String[]{vehicleId}, null);
                // Only the first matching row is read. A tank counts as first-refill when both its
                // previous price and its previous tank level are null. With no row at all, both
                // tanks count as first-refill.
                if(cursor != null && cursor.moveToFirst())
                {
                    FuelPriceEntity priceEntity = new FuelPriceEntity(cursor);
                    mVehicleFirstRefillPrimary = priceEntity.fuelPricePrimaryBefore == null && priceEntity.tankLevelPrimaryBeforeRefill == null;
                    mVehicleFirstRefillSecondary = priceEntity.fuelPriceSecondaryBefore == null && priceEntity.tankLevelSecondaryBeforeRefill == null;
                }
                else
                {
                    mVehicleFirstRefillPrimary = true;
                    mVehicleFirstRefillSecondary = true;
                }

                CursorUtils.closeCursor(cursor);
            }
        }
    }

    /**
     * Called when wanted to save computer's values in the content provider
     * @param values in which the information should be stored
     */
    @Override
    protected void onFillIn(ContentValues values)
    {
        // With an empty or null key nothing is written, so isRefuel is not called here.
        if(!TextUtils.isEmpty(mContentKey))
            values.put(mContentKey, isRefuel());
    }

    public boolean isRefuel()
    {
        final boolean[] result = new boolean[1];
        // The result goes through a one-element array because the lambda cannot assign a local
        // variable. && binds tighter than ||, so the result is true if either tank has a refill
        // that is not its first. For example, a primary refill on a vehicle with earlier price
        // data gives true, whatever the secondary flags are.
        runOnLooper(() -> {
            // Refuel counts only if it is not the first refill of the vehicle's tank
            result[0] = !mVehicleFirstRefillPrimary && mRefillPrimary || !mVehicleFirstRefillSecondary && mRefillSecondary;
        }, true);

        return result[0];
    }
}
