/*
 * Runs the car sync job with two slaves registered under the keys "car" and "problems", then
 * checks vehicle renders for each stored car. doJob first hands the work to the parent job and
 * keeps its result. It then reads the VIN of every car row whose status is not DELETED and passes
 * each VIN to CarRenderUtils.checkAndUpdate. The parent's result is returned as it was, whatever
 * the render step does.
 */
package cz.quatano.android.oneapp.mycar.sync;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJob;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJobSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SlaverAddonSyncJob;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.utils.cars.CarRenderUtils;
import cz.quatano.android.oneapp.mycar.sync.slave.CarProblemSlave;
import cz.quatano.android.oneapp.mycar.sync.slave.CarSyncSlave;

import java.util.HashMap;

public class CarSyncJob extends SlaverAddonSyncJob<String> {
	@Override
	@NonNull
	protected HashMap<String, AddonSyncJobSlave<String>> createSlaves() {
		// A new map is built on every call, so each call gets fresh slave instances.
		HashMap<String, AddonSyncJobSlave<String>> slaves = new HashMap<>();
		slaves.put("car", new CarSyncSlave());
		slaves.put("problems", new CarProblemSlave());
		return slaves;
	}

	@NonNull
	@Override
	protected Gson createGson() {
		// The inherited Gson instance is reused rather than a new one being configured.
		return getGson();
	}

	@Nullable
	@Override
	protected AddonSyncJob.AddonSyncJobResult<String> doJob(AddonApplication application, boolean firstTime) {
		// first synchronize car data
		AddonSyncJob.AddonSyncJobResult<String> mainResult = super.doJob(application, firstTime);

		// let's check if there are any vehicle renders for all cars we have and when not, download them
		synchronizeVehicleRenders(application);

		return mainResult;
	}

	private void synchronizeVehicleRenders(AddonApplication application) {
		Cursor cursor = null;
		try {
			// Only the vin column is requested, and only from rows whose status differs from
			// DELETED.
			cursor = application.getContentResolver().query(
					CarEntity.CONTENT_URI,
					new String[]{"vin"},
					"status <> ?",
					new String[]{CarEntity.Status.DELETED.name()},
					null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String vin = CursorUtils.getString(cursor, "vin", null);
					// Rows with a null VIN are skipped, so a partly filled car row does not reach
					// the render check.
					if (vin != null) {
						CarRenderUtils.getInstance().checkAndUpdate(vin);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			// The cursor is closed in finally, so it is released even if a render check throws.
			CursorUtils.closeCursor(cursor);
		}
	}
}
