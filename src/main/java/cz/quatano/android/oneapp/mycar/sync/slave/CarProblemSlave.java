/*
 * Syncs each car's list of reported problems, keyed by VIN, between the car-problems table and the
 * server. getLocalItems takes every VIN from the cars table and builds one item per VIN through
 * createCarProblemsEntry, which reads the stored remote id and newest last_update for that VIN.
 * getLocalItemJson collects the VIN's problem rows into a SyncCarProblem wrapped in
 * VersionedCarProblemModel, and saveLocal and getLocalItem parse that same wrapper back from JSON.
 * Failures are reported through Application.getInstance().onError and returned as false or null.
 */
package cz.quatano.android.oneapp.mycar.sync.slave;

import android.content.ContentResolver;
import android.content.ContentValues;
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
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.db.CarVehicleStateEntity;
import cz.quatano.android.oneapp.mycar.db.DbProvider;
import cz.quatano.android.oneapp.mycar.sync.model.SyncCarProblem;
import cz.quatano.android.oneapp.mycar.sync.model.SyncCarProblemEntry;
import cz.quatano.android.oneapp.mycar.sync.model.VersionedCarProblemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Car problems implementation of the {@link AddonSyncJobSlave} for mycar
 *
 */
public class CarProblemSlave implements AddonSyncJobSlave<String> {
	/** The Car problems keyword */
	public static final String PROBLEM_TYPE = "problems";

	/** For checking update time */
	private static final String MAX_LAST_UPDATE = "max(last_update)";
	/**
	 * Items come from the cars table, not the problem table, so a car with no problem rows still
	 * yields an item with a null remote id and an update time of 0; remoteItems is not read.
	 */
	@Override
	@NonNull
	public List<LocalSyncableItem<String>> getLocalItems(AddonApplication application,
	                                                     HashMap<String,
			                                                     SyncableItem> remoteItems) {
		final List<LocalSyncableItem<String>> items = new ArrayList<>();
		Cursor cursor = application.getContentResolver()
				.query(CarEntity.CONTENT_URI, new String[]{"vin"}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String vin = CursorUtils.getString(cursor, "vin", null);

				// Rows without a VIN are skipped because the VIN is the local id and the key of
				// every problem query.
				if (vin != null) {
					items.add(createCarProblemsEntry(application.getContentResolver(), vin));
				}
			} while (cursor.moveToNext());
		}
		CursorUtils.closeCursor(cursor);
		return items;
	}

	/**
	 * Returns null when the item has no local id or when reading or serializing fails; a VIN with
	 * no problem rows still gives a payload with an empty entry list.
	 */
	@Override
	@Nullable
	public JsonObject getLocalItemJson(AddonApplication app, LocalSyncableItem<String> local,
	                                   Gson gson) {
		if (local.getLocalId() != null) {
			Cursor cursor = null;
			try {
				SyncCarProblem carProblems = new SyncCarProblem(local.getLocalId(),
						new ArrayList<SyncCarProblemEntry>());
				cursor = app.getContentResolver()
						.query(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI, null, "vin_code = ?",
								new String[]{local.getLocalId()}, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						CarVehicleStateEntity carVehicleStateEntity = new CarVehicleStateEntity(cursor);
						// Rows whose warnID and dynamic value are both null are dropped; for
						// example rows (5, null), (null, null) and (null, "x") give two entries,
						// (5, null) and (0, "x").
						if (carVehicleStateEntity.getWarnID() != null || carVehicleStateEntity
								.getDynamicValue() != null) {
							// A null warnID goes out as 0, the value an entry without one reads
							// back as.
							SyncCarProblemEntry syncCarProblemEntry = new SyncCarProblemEntry
									(carVehicleStateEntity.getWarnID() != null ? carVehicleStateEntity.getWarnID() : 0L,
											carVehicleStateEntity.getDynamicValue());
							carProblems.getEntries().add(syncCarProblemEntry);
						}
					} while (cursor.moveToNext());
				}
				CursorUtils.closeCursor(cursor);
				return gson.toJsonTree(new VersionedCarProblemModel(carProblems))
						.getAsJsonObject();
			} catch (Exception e) {
				// Also closes the cursor on the failure path, such as an exception while querying
				// or reading rows.
				CursorUtils.closeCursor(cursor);
				Application.getInstance().onError(e, "Could not serialize CarProblems");
			}
		}
		return null;
	}

	/**
	 * Writes the remote id and update time into every problem row of the VIN and returns true
	 * without checking how many rows changed, so a VIN with no rows still counts as updated.
	 */
	@Override
	public boolean updateLocalInfo(AddonApplication app, LocalSyncableItem<String> item) {
		if (item.isValid()) {
			ContentValues values = new ContentValues();
			values.put("remote_id", item.getRemoteId());
			values.put("last_update", item.getUpdateTime());
			app.getContentResolver()
					.update(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI, values, "vin_code = ?",
							new String[]{item.getLocalId()});
			return true;
		}
		return false;
	}

	@Override
	public boolean isDeepGetLocalCompare() {
		return true;
	}

	/**
	 * The vehicle id argument is unused; the parsed SyncCarProblem saves itself with the remote id
	 * and remote item. Any exception while parsing or saving is logged and turned into false, as
	 * is a wrapper with no data.
	 */
	@Override
	public boolean saveLocal(AddonApplication app, @Nullable String vehicleID, String remoteId,
	                         SyncableItem remoteItem, JsonObject json, Gson gson)
			throws VersionException {
		try {
			final VersionedCarProblemModel wrapper = gson.fromJson(json, VersionedCarProblemModel
					.class);
			SyncCarProblem carProblems = wrapper.getData();

			if (carProblems != null) {
				return carProblems.save(app, remoteId, remoteItem);
			}
		} catch (Exception e) {
			Application.getInstance().onError(e, "Could not save Car problems from JsonObject: %s",
					json.toString());
		}
		return false;
	}

	/**
	 * Deletes every problem row of the VIN; true even when no row matched, false only for an
	 * invalid item or a failed delete.
	 */
	@Override
	public boolean deleteLocal(AddonApplication app, LocalSyncableItem<String> item) {
		if (item.isValid()) {
			try {
				app.getContentResolver().delete(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI, "vin_code = ?",
						new String[]{item.getLocalId()});
				return true;
			} catch (Exception e) {
				Application.getInstance()
						.onError(e, "Could not delete Car problems for vehicle VIN: %s",
								item.getLocalId());
			}
		}
		return false;
	}

	/**
	 * The VIN comes from the JSON payload, not from localId. Since createCarProblemsEntry does not
	 * need rows to exist, a VIN unknown locally still gives an item; null comes only for missing
	 * data, a missing VIN or a parse failure, which is not logged.
	 */
	@Nullable
	@Override
	public LocalSyncableItem<String> getLocalItem(AddonApplication app, String localId,
	                                              SyncableItem remoteItem, boolean deep,
	                                              JsonObject json, Gson gson) throws VersionException {
		try {
			final VersionedCarProblemModel wrapper = gson.fromJson(json, VersionedCarProblemModel
					.class);
			SyncCarProblem carProblems = wrapper.getData();

			if (carProblems != null) {
				String vin = carProblems.getVin();

				if (vin != null) {
					ContentResolver cr = app.getContentResolver();

					return createCarProblemsEntry(cr, vin);
				}
			}
		} catch (Exception e) {
			/* Unreadable data yields no local item */
		}
		return null;
	}

	/**
	 * Creates {@link LocalSyncableItem} for {@linkplain CarProblemSlave#PROBLEM_TYPE}
	 *
	 * @param cr the {@link ContentResolver} used to load the last update and remote ID from database
	 * @param vin the VIN code of the car
	 * @return LocalSyncableItem for the Car problems
	 */
	private LocalSyncableItem<String> createCarProblemsEntry(ContentResolver cr, String vin) {
		// Rows with a null remote_id are excluded, so the remote id is taken from the first row of
		// the VIN that has one.
		Cursor cursor = cr.query(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI,
				new String[]{"remote_id"},
				"vin_code = ? AND remote_id NOT NULL", new String[]{vin}, null);
		String remoteId = null;

		if (cursor != null && cursor.moveToFirst()) {
			remoteId = CursorUtils.getString(cursor, "remote_id", null);
		}
		CursorUtils.closeCursor(cursor);

		// The aggregate expression is both the projection and the column name read back. With
		// last_update values 100 and 250 the result is 250; with no rows SQL MAX yields NULL, and
		// 0L is passed as the default for that case.
		cursor = cr.query(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI,
				new String[]{MAX_LAST_UPDATE},
				"vin_code = ?", new String[]{vin}, null);
		long lastUpdate = 0;
		if (cursor != null && cursor.moveToFirst()) {
			lastUpdate = CursorUtils.getLong(cursor, MAX_LAST_UPDATE, 0L);
		}
		CursorUtils.closeCursor(cursor);

		return new LocalSyncableItem<>(lastUpdate, false, PROBLEM_TYPE, remoteId, vin);
	}
}
