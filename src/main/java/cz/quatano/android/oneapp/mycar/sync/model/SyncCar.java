/*
 * Holds the car fields that travel to and from the server as JSON, mapped by Gson through the
 * serialized names. An instance is built either by Gson from the server response or from a local
 * CarEntity plus an optional FuelPriceEntity for upload. save writes the values into two provider
 * tables, the car table and the fuel price table, and looks up each row by VIN. Each table is
 * written only when its stored update time is older than the syncable's update time. Enum fields
 * are converted through the Sync* lookup methods, which return null for values they cannot match.
 */
package cz.quatano.android.oneapp.mycar.sync.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db.FuelPriceEntity;
import cz.quatano.android.oneapp.lib.utils.cars.CarsDataHandler;

/**
 * Car POJO for synchronisation. Differs from {@link CarEntity},
 * as it contains only the data that are synchronised.
 */
public class SyncCar {
	/**
	 * Null when SyncVehicleType could not match the local model; saveCar then writes neither
	 * modelName nor skodaName.
	 */
	@SerializedName("vehicleType")
	@Expose
	public SyncVehicleType modelName;
	@SerializedName("name")
	@Expose
	public String userName;
	@SerializedName("serviceInspectionDistance")
	@Expose
	public Double serviceCheckDistance;
	@SerializedName("serviceInspectionDistanceState")
	@Expose
	public SyncCheckState serviceCheckDistanceState;
	@SerializedName("serviceInspectionTime")
	@Expose
	public Double serviceCheckTime;
	@SerializedName("serviceInspectionTimeState")
	@Expose
	public SyncCheckState serviceCheckTimeState;
	@SerializedName("serviceOilDistance")
	@Expose
	public Double oilCheckDistance;
	@SerializedName("serviceOilDistanceState")
	@Expose
	public SyncCheckState oilCheckDistanceState;
	@SerializedName("serviceOilTime")
	@Expose
	public Double oilCheckTime;
	@SerializedName("serviceOilTimeState")
	@Expose
	public SyncCheckState oilCheckTimeState;
	@SerializedName("maxPower")
	@Expose
	public Double maxOutputPower;
	@SerializedName("engineTypePrimary")
	@Expose
	public SyncEngineType engineTypePrimary;
	@SerializedName("engineTypeSecondary")
	@Expose
	public SyncEngineType engineTypeSecondary;
	/**
	 * The four tank and price fields stay null when no FuelPriceEntity was given.
	 */
	@SerializedName("tankLevelPrimary")
	@Expose
	public Double mTankLevelPrimary;
	@SerializedName("fuelPricePrimary")
	@Expose
	public Double mFuelPricePrimary;
	@SerializedName("tankLevelSecondary")
	@Expose
	public Double mTankLevelSecondary;
	@SerializedName("fuelPriceSecondary")
	@Expose
	public Double mFuelPriceSecondary;
	@SerializedName("totalDistance")
	@Expose
	public Double totalDistance;
	@SerializedName("vin")
	@Expose
	public String vin;
	/**
	 * False means the car is stored with status DELETED; the constructor sets it from the local
	 * status.
	 */
	@SerializedName("visible")
	@Expose
	public boolean mVisible;

	public SyncCar() {
	}

	/**
	 * Each enum conversion may yield null and log an error, so any converted field can be null
	 * afterwards.
	 */
	public SyncCar(CarEntity car, @Nullable FuelPriceEntity fuelPrice) {
		modelName = SyncVehicleType.getSyncVehicleType(car.modelName);
		userName = car.userName;
		serviceCheckDistance = car.serviceCheckDistance;
		serviceCheckDistanceState = SyncCheckState.getSyncCheckState(car.serviceCheckDistanceState);
		serviceCheckTime = car.serviceCheckTime;
		serviceCheckTimeState = SyncCheckState.getSyncCheckState(car.serviceCheckTimeState);
		oilCheckDistance = car.oilCheckDistance;
		oilCheckDistanceState = SyncCheckState.getSyncCheckState(car.oilCheckDistanceState);
		oilCheckTime = car.oilCheckTime;
		oilCheckTimeState = SyncCheckState.getSyncCheckState(car.oilCheckTimeState);
		maxOutputPower = car.maxOutputPower;
		engineTypePrimary = SyncEngineType.getSyncEngineType(car.engineTypePrimary);
		engineTypeSecondary = SyncEngineType.getSyncEngineType(car.engineTypeSecondary);
		mTankLevelPrimary = fuelPrice != null ? fuelPrice.tankLevelPrimary : null;
		mFuelPricePrimary = fuelPrice != null ? fuelPrice.fuelPricePrimary : null;
		mTankLevelSecondary = fuelPrice != null ? fuelPrice.tankLevelSecondary : null;
		mFuelPriceSecondary = fuelPrice != null ? fuelPrice.fuelPriceSecondary : null;
		totalDistance = car.totalDistance;
		vin = car.vin;
		// Any status other than DELETED, including SELECTED, counts as visible.
		mVisible = car.status != CarEntity.Status.DELETED;
	}

	/**
	 * Save car to database, create new entry (with auto-selection) or update it
	 *
	 * @param context  for accessing {@link android.content.ContentResolver}
	 * @param remoteId of {@link SyncableItem} to update
	 * @param syncable {@link SyncableItem} to update
	 * @return {@code true} if successful
	 */
	public boolean save(Context context, String remoteId, SyncableItem syncable) {
		// save car only if we have VIN, this is like unique ID - safe way
		if (vin != null && remoteId != null && syncable != null) {
			// A null id means no car row has this VIN, and saveCar then inserts instead of
			// updating.
			Long carId = null;
			// Defaulting to 0 makes a missing row count as older than any positive update time, so
			// the car is written.
			long lastCarUpdate = 0;
			Cursor carCursor = getCarByVin(context, vin);
			// If several rows share the VIN, only the first one's id and time are used.
			if (carCursor != null && carCursor.moveToFirst()) {
				carId = CursorUtils.getLong(carCursor, "_id", null);
				lastCarUpdate = CursorUtils.getLong(carCursor, "lastUpdate", 0L);
			}
			// The car cursor is closed before the fuel lookup opens a second one.
			CursorUtils.closeCursor(carCursor);

			Long fuelId = null;
			long lastFuelUpdate = 0;
			Cursor fuelCursor = getFuelByVin(context, vin);
			if (fuelCursor != null && fuelCursor.moveToFirst()) {
				fuelId = CursorUtils.getLong(fuelCursor, "_id", null);
				lastFuelUpdate = CursorUtils.getLong(fuelCursor, "last_update", 0L);

			}
			CursorUtils.closeCursor(fuelCursor);

			// With a stored lastUpdate of 100 and a syncable time of 150, saveCar runs; at 150
			// against 150 it is skipped. A failed car write returns false before the fuel table is
			// touched.
			if (lastCarUpdate < syncable.getUpdateTime() && !saveCar(context, carId, remoteId, syncable)) {
				return false;
			}
			// The fuel row follows the same time rule, so save returns true when both rows are
			// already up to date and nothing is written.
			return lastFuelUpdate >= syncable.getUpdateTime() || saveFuel(context, fuelId, syncable);
		}
		return false;
	}

	@Nullable
	public static Cursor getCarByVin(Context context, String vin) {
		// Returns null for a null VIN or context; otherwise the caller owns the cursor and must
		// close it.
		if (vin != null && context != null) {
			return context.getContentResolver().query(
					CarEntity.CONTENT_URI,
					null,
					"vin = ?",
					new String[]{vin},
					null);
		}
		return null;
	}

	@Nullable
	private Long getSelectedCarId(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					CarEntity.CONTENT_URI,
					new String[]{"_id"},
					"status = ?",
					new String[]{CarEntity.Status.SELECTED.name()},
					null);
			// Takes the id of the first row with status SELECTED, or returns null when no car is
			// selected.
			if (cursor != null && cursor.moveToFirst()) {
				return CursorUtils.getLong(cursor, "_id", null);
			}
		} finally {
			// finally still runs after the return inside the try, so the cursor is closed on every
			// path.
			CursorUtils.closeCursor(cursor);
		}
		return null;
	}

	@Nullable
	public static Cursor getFuelByVin(Context context, String vin) {
		if (vin != null && context != null) {
			return context.getContentResolver().query(
					FuelPriceEntity.CONTENT_URI,
					null,
					"vin = ?",
					new String[]{vin},
					null);
		}
		return null;
	}

	private boolean saveCar(Context context, @Nullable Long id, String remoteId, SyncableItem syncable) {
		ContentValues values = new ContentValues();
		// Each put is paired with the field it reads, given as the second argument. Column keys
		// mix naming styles and must match the provider's column names exactly as written.
		WhateverUtils.nullSafeAction(() -> values.put("modelName", modelName.mSkodaModelEnum.name()), modelName);
		WhateverUtils.nullSafeAction(() -> values.put("userName", userName), userName);
		WhateverUtils.nullSafeAction(() -> values.put("service_check_distance", serviceCheckDistance), serviceCheckDistance);
		WhateverUtils.nullSafeAction(() -> values.put("serviceCheckDistanceState", serviceCheckDistanceState.mDistanceState.name()), serviceCheckDistanceState);
		WhateverUtils.nullSafeAction(() -> values.put("service_check_time", serviceCheckTime), serviceCheckTime);
		WhateverUtils.nullSafeAction(() -> values.put("serviceCheckTimeState", serviceCheckTimeState.mTimeState.name()), serviceCheckTimeState);
		WhateverUtils.nullSafeAction(() -> values.put("oil_check_distance", oilCheckDistance), oilCheckDistance);
		WhateverUtils.nullSafeAction(() -> values.put("oilCheckDistanceState", oilCheckDistanceState.mDistanceState.name()), oilCheckDistanceState);
		WhateverUtils.nullSafeAction(() -> values.put("oil_check_time", oilCheckTime), oilCheckTime);
		WhateverUtils.nullSafeAction(() -> values.put("oilCheckTimeState", oilCheckTimeState.mTimeState.name()), oilCheckTimeState);
		WhateverUtils.nullSafeAction(() -> values.put("maxOutputPower", maxOutputPower), maxOutputPower);
		WhateverUtils.nullSafeAction(() -> values.put("engineTypePrimary", engineTypePrimary.mEngineType.name()), engineTypePrimary);
		WhateverUtils.nullSafeAction(() -> values.put("engineTypeSecondary", engineTypeSecondary.mEngineType.name()), engineTypeSecondary);
		WhateverUtils.nullSafeAction(() -> values.put("total_distance", totalDistance), totalDistance);
		// The display name is derived from the model enum through CarsDataHandler, not taken from
		// the server.
		WhateverUtils.nullSafeAction(() -> values.put("skodaName", CarsDataHandler.getDefaultName(modelName.mSkodaModelEnum)), modelName);
		// vin, remoteKey and lastUpdate are always written. The stored lastUpdate is what the next
		// save compares against.
		values.put("vin", vin);
		values.put("remoteKey", remoteId);
		values.put("lastUpdate", syncable.getUpdateTime());

		// select the car when no car is selected yet or when it already is the selected one
		Long selectedCar = getSelectedCarId(context);
		// With no car selected, the car becomes selected. If car 5 is selected and this is car 5,
		// it stays selected. If this is car 7 instead, it gets NOTHING_SPECIAL. A new car (null
		// id) is selected only when none is.
		boolean shouldBeSelected = selectedCar == null || (id != null && id.equals(selectedCar));
		// Visibility wins: a hidden car is marked DELETED even if it would otherwise be selected.
		CarEntity.Status newStatus = !mVisible ? CarEntity.Status.DELETED
				: shouldBeSelected ? CarEntity.Status.SELECTED
				: CarEntity.Status.NOTHING_SPECIAL;
		values.put("status", newStatus.name());

		if (id == null) {
			// The insert counts as successful only when a URI comes back whose id is not -1.
			Uri carUri = context.getContentResolver().insert(CarEntity.CONTENT_URI, values);
			return carUri != null && ContentUris.parseId(carUri) != -1;
		} else {
			Uri uri = ContentUris.withAppendedId(CarEntity.CONTENT_URI, id);
			// Updating by row id must change exactly one row; any other count is reported as
			// failure.
			if (context.getContentResolver().update(uri, values, null, null) != 1) {
				return false;
			}
		}
		return true;
	}

	private boolean saveFuel(Context context, @Nullable Long fuelId, SyncableItem syncable) {
		ContentValues values = new ContentValues();
		WhateverUtils.nullSafeAction(() -> values.put("tankLevelPrimary", mTankLevelPrimary), mTankLevelPrimary);
		WhateverUtils.nullSafeAction(() -> values.put("fuelPricePrimary", mFuelPricePrimary), mFuelPricePrimary);
		WhateverUtils.nullSafeAction(() -> values.put("tankLevelSecondary", mTankLevelSecondary), mTankLevelSecondary);
		WhateverUtils.nullSafeAction(() -> values.put("fuelPriceSecondary", mFuelPriceSecondary), mFuelPriceSecondary);
		values.put("vin", vin);
		// The fuel table names its time column last_update, not lastUpdate as in the car table.
		values.put("last_update", syncable.getUpdateTime());

		// The user price columns are filled from the server prices only when the row is first
		// created, so later updates leave them as the user set them.
		if (fuelId == null) {
			WhateverUtils.nullSafeAction(() -> values.put("userFuelPricePrimary", mFuelPricePrimary), mFuelPricePrimary);
			WhateverUtils.nullSafeAction(() -> values.put("userFuelPriceSecondary", mFuelPriceSecondary), mFuelPriceSecondary);

			Uri carFuelUri = context.getContentResolver().insert(FuelPriceEntity.CONTENT_URI, values);
			return carFuelUri != null && ContentUris.parseId(carFuelUri) != -1;
		} else {
			Uri uri = ContentUris.withAppendedId(FuelPriceEntity.CONTENT_URI, fuelId);
			if (context.getContentResolver().update(uri, values, null, null) != 1) {
				return false;
			}
		}
		return true;
	}
}
