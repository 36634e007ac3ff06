/*
 * Syncs car records, keyed by VIN, between the cars table and the server. A car's update time is
 * the later of its own lastUpdate and the lastUpdate of the first fuel price row
 * SyncCar.getFuelByVin returns for that VIN, so a newer fuel price makes the car item newer too.
 * getLocalItemJson serializes the car with that fuel price as a SyncCar wrapped in
 * VersionedCarModel, and saveLocal and getLocalItem parse the same wrapper. updateLocalInfo and
 * deleteLocal succeed only when exactly one car row matched the VIN.
 */
package cz.quatano.android.oneapp.mycar.sync.slave;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJobSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.VersionException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.LocalSyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db.FuelPriceEntity;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.sync.model.SyncCar;
import cz.quatano.android.oneapp.mycar.sync.model.VersionedCarModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Car type implementation of the {@link AddonSyncJobSlave} for mycar
 *
 */
public class CarSyncSlave implements AddonSyncJobSlave<String> {

	/** The car type keyword  */
	public static final String CAR_TYPE = "car";

	/**
	 * remoteItems is not read; each car with a VIN becomes one item. For example, a car lastUpdate
	 * of 1000 and a fuel lastUpdate of 1500 give 1500, while a null lastUpdate or no fuel row
	 * counts as 0.
	 */
	@Override
	@NonNull
	public List<LocalSyncableItem<String>> getLocalItems(AddonApplication app,
	                                                     HashMap<String, SyncableItem> remoteItems) {
		final List<LocalSyncableItem<String>> items = new ArrayList<>();
		Cursor cursor;

		cursor = app.getContentResolver().query(CarEntity.CONTENT_URI, new String[]{
				"vin",
				"lastUpdate",
				"remoteKey"
		}, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {

			do {
				String vin = CursorUtils.getString(cursor, "vin", null);
				// The fuel lookup is skipped for a null VIN, whose row is dropped below anyway.
				FuelPriceEntity fuelPrice = vin != null ? getFuelPriceEntity(app, vin) : null;

				String remoteId = CursorUtils.getString(cursor, "remoteKey", null);
				long carUpdate = CursorUtils.getLong(cursor, "lastUpdate", null) != null ?
						CursorUtils.getLong(cursor, "lastUpdate", null) : 0;
				long fuelUpdate = fuelPrice != null ? fuelPrice.lastUpdate : 0;
				Long lastUpdate = Math.max(carUpdate, fuelUpdate);

				if (vin != null) {
					items.add(new LocalSyncableItem<String>(lastUpdate, false, CAR_TYPE, remoteId, vin));
				}

			} while (cursor.moveToNext());
		}
		CursorUtils.closeCursor(cursor);
		return items;
	}

	/**
	 * Returns null when the item has no local id, no car matches the VIN, or serialization fails;
	 * a missing fuel price is passed to SyncCar as null. The finally block closes the car cursor
	 * on every path.
	 */
	@Override
	@Nullable
	public JsonObject getLocalItemJson(AddonApplication app, LocalSyncableItem<String> local, Gson gson) {

		if (local.getLocalId() != null) {

			Cursor cursor = SyncCar.getCarByVin(app, local.getLocalId());

			try {
				if (cursor != null && cursor.moveToFirst()) {
					CarEntity car = new CarEntity(cursor);
					FuelPriceEntity fuel = getFuelPriceEntity(app, car.vin);
					return gson.toJsonTree(new VersionedCarModel(new SyncCar(car, fuel))).getAsJsonObject();
				}
			} catch (Exception e) {
				Application.getInstance().onError(e, "Could not serialize CarEntry with ID %s", local.getLocalId());
			} finally {
				CursorUtils.closeCursor(cursor);
			}
		}
		return null;
	}

	/**
	 * An update touching zero rows (VIN not stored) or several rows returns false, though in the
	 * latter case those rows were still written.
	 */
	@Override
	public boolean updateLocalInfo(AddonApplication app, LocalSyncableItem<String> item) {
		if (item.isValid()) {
			ContentValues values = new ContentValues();
			values.put("remoteKey", item.getRemoteId());
			values.put("lastUpdate", item.getUpdateTime());
			if (app.getContentResolver().update(CarEntity.CONTENT_URI, values, "vin = ?",
					new String[]{item.getLocalId()}) == 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isDeepGetLocalCompare() {
		return true;
	}

	/**
	 * localId is unused; the parsed SyncCar saves itself through the application context, and any
	 * exception is logged and turned into false.
	 */
	@Override
	public boolean saveLocal(AddonApplication app, @Nullable String localId, String remoteId,
	                         SyncableItem remoteItem, JsonObject json, Gson gson) throws VersionException {
		try {
			final VersionedCarModel wrapper = gson.fromJson(json, VersionedCarModel.class);
			SyncCar saved = wrapper.getData();

			if (saved != null) {
				return saved.save(app.getApplicationContext(), remoteId, remoteItem);
			}
		} catch (Exception e) {
			Application.getInstance().onError(e, "Could not save SyncCar from JsonObject: %s", json.toString());
		}
		return false;
	}

	/**
	 * Same exactly-one-row rule as updateLocalInfo, so deleting nothing reports false.
	 */
	@Override
	public boolean deleteLocal(AddonApplication app, LocalSyncableItem<String> item) {
		if (item.isValid()) {
			if (app.getContentResolver()
					.delete(CarEntity.CONTENT_URI, "vin = ?", new String[]{item.getLocalId()}) == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The VIN comes from the JSON payload; unlike the problem slave, null is returned when no car
	 * with that VIN is stored locally, as well as for missing data or a parse failure, which is
	 * not logged. The update time is the same maximum as in getLocalItems.
	 */
	@Nullable
	@Override
	public LocalSyncableItem<String> getLocalItem(AddonApplication app, String localId,
	                                              SyncableItem remoteItem, boolean deep,
	                                              JsonObject json, Gson gson) throws VersionException {
		try {
			final VersionedCarModel wrapper = gson.fromJson(json, VersionedCarModel.class);
			SyncCar saved = wrapper.getData();

			if (saved != null) {
				String vin = saved.vin;

				if (vin != null) {
					Cursor cursor = app.getContentResolver()
							.query(CarEntity.CONTENT_URI, new String[]{"lastUpdate", "remoteKey"},
									"vin = ?", new String[]{vin}, null);

					try {
						if (cursor != null && cursor.moveToFirst()) {
							FuelPriceEntity fuelPrice = getFuelPriceEntity(app, vin);
							String remoteId = CursorUtils.getString(cursor, "remoteKey", null);
							Long carLastUpdate = CursorUtils.getLong(cursor, "lastUpdate", null) != null
									? CursorUtils.getLong(cursor, "lastUpdate", null) : 0;
							Long fuelLastUpdate = fuelPrice != null ? fuelPrice.lastUpdate : 0;
							Long lastUpdate = Math.max(carLastUpdate, fuelLastUpdate);

							return new LocalSyncableItem<String>(lastUpdate, false, CAR_TYPE, remoteId, vin);
						}
					} finally {
						CursorUtils.closeCursor(cursor);
					}
				}
			}
		} catch (Exception e) {
			 /* Unreadable data yields no local item */
		}
		return null;
	}

	/**
	 * @param context the context used to query the fuel prices
	 * @param vin the vehicle id
	 * @return the latest {@link FuelPriceEntity} for given vin
	 */
	private FuelPriceEntity getFuelPriceEntity(Context context, String vin) {
		Cursor cursor = null;
		try {
			cursor = SyncCar.getFuelByVin(context, vin);
			if (cursor != null && cursor.moveToFirst()) {
				return new FuelPriceEntity(cursor);
			}
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return null;
	}
}
