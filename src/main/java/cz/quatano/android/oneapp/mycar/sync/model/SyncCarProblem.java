/*
 * Holds the list of warning entries for one VIN as read by Gson, and stores them in the car
 * problems table. save replaces everything stored for that VIN in one batch, which first deletes
 * all rows with the VIN and then inserts one row per entry. Every row carries the given remote id
 * and the syncable's update time. When the list is null or empty, one row with a null warn id and
 * a null dynamic value is inserted, so the VIN still gets a row that records the sync. Batch
 * errors are logged through Application.onError and reported as false.
 */
package cz.quatano.android.oneapp.mycar.sync.model;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.db.CarVehicleStateEntity;
import cz.quatano.android.oneapp.mycar.db.DbProvider;

import java.util.ArrayList;

public class SyncCarProblem {
	@SerializedName("vin")
	@Expose
	private String mVin;
	@SerializedName("entries")
	@Expose
	private ArrayList<SyncCarProblemEntry> mEntries;

	public SyncCarProblem() {
		// Starts with an empty list, which Gson replaces when the JSON contains an entries array.
		mEntries = new ArrayList<>();
	}

	public SyncCarProblem(String vin, ArrayList<SyncCarProblemEntry> entries) {
		mVin = vin;
		mEntries = entries;
	}

	public String getVin() {
		return mVin;
	}

	public void setVin(String vin) {
		mVin = vin;
	}

	public ArrayList<SyncCarProblemEntry> getEntries() {
		return mEntries;
	}

	public void setEntries(ArrayList<SyncCarProblemEntry> entries) {
		mEntries = entries;
	}

	public boolean save(Context context, String remoteId, SyncableItem syncable) {
		if (mVin != null) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<>();
			// The delete goes first in the same batch, so the inserts replace the old problems
			// instead of adding to them.
			operations.add(
					ContentProviderOperation.newDelete(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI)
											.withSelection("vin_code = ?", new String[]{mVin})
											.withYieldAllowed(false)
											.build());
			if (mEntries != null && !mEntries.isEmpty()) {
				for (SyncCarProblemEntry entry : mEntries) {
					CarVehicleStateEntity carVehicleStateEntity = new CarVehicleStateEntity();
					carVehicleStateEntity.setVinCode(mVin);
					carVehicleStateEntity.setWarnID(entry.getWarnId());
					carVehicleStateEntity.setDynamicValue(entry.getDynamicValue());
					carVehicleStateEntity.setRemoteId(remoteId);
					carVehicleStateEntity.setLastUpdate(syncable.getUpdateTime());
					operations.add(
							ContentProviderOperation.newInsert(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI)
													.withValues(carVehicleStateEntity.getContentValues())
													.build());
				}
			} else {
				// This placeholder row keeps the remote id and update time stored for a car that
				// currently has no problems.
				CarVehicleStateEntity carVehicleStateEntity = new CarVehicleStateEntity();
				carVehicleStateEntity.setVinCode(mVin);
				carVehicleStateEntity.setWarnID(null);
				carVehicleStateEntity.setDynamicValue(null);
				carVehicleStateEntity.setRemoteId(remoteId);
				carVehicleStateEntity.setLastUpdate(syncable.getUpdateTime());
				operations.add(
						ContentProviderOperation.newInsert(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI)
												.withValues(carVehicleStateEntity.getContentValues())
												.build());
			}
			try {
				// applyBatch needs the authority of the provider that serves
				// SERVICE_CAR_PROBLEMS_CONTENT_URI. If it does not match, the batch is rejected.
				// A failed batch throws; the provider answers with an empty result only when it is
				// not ready, as the delete makes it never empty otherwise.
				return context.getContentResolver().applyBatch("cz.quatano.addon.content.mycar", operations).length != 0;
			} catch (RemoteException | OperationApplicationException e) {
				// After the error is logged, control falls through to return false.
				Application.getInstance().onError(e, "Could not save car problems");
			}
		}
		// Also reached at once when the VIN is null, without touching the database.
		return false;
	}
}
