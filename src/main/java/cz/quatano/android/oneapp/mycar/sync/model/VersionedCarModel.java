package cz.quatano.android.oneapp.mycar.sync.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.VersionedModel;

/**
 * Version controller for {@link SyncCar}
 *
 */
public class VersionedCarModel extends VersionedModel<SyncCar> {

	/*
	 * If you need to change the version
	 * 1. Increase SYNC_VERSION
	 * 2. Change the return statement in the getVersion()
	 * 3. Add parsing method for new version
	 * 4. Change the switch in the parseData(int, JsonElement)
	 */

	/** The synchronization version **/
	private static final int SYNC_VERSION = 1;

	/**
	 * Empty constructor
	 */
	public VersionedCarModel() {
		super();
	}

	/**
	 * Constructor
	 *
	 * @param data the car to be wrapped
	 */
	public VersionedCarModel(@NonNull SyncCar data) {
		super(data);
	}

	@Override
	protected SyncCar parseData(int version, @NonNull JsonElement json) throws DataException {
		// Only version 1 is understood. Any other stored version throws DataException instead of
		// yielding data, so each new SYNC_VERSION needs its own case here.
		switch (version) {
			case 1:
				return parseCarVersion1(json);
		}
		throw new DataException("Unsupported version %d", version);
	}

	/**
	 * Parse Car from version 1.
	 *
	 * @param json the Json representation of the Car
	 * @return parsed Car
	 * @throws DataException if the Car can't be parsed
	 */
	private SyncCar parseCarVersion1(JsonElement json) throws DataException {
		try {
			return getGson().fromJson(json, SyncCar.class);
		} catch (JsonSyntaxException e) {
			// Only JSON syntax errors become DataException, and the message carries the whole JSON
			// text.
			throw new DataException("Could not parse Car from json %s", json.toString());
		}
	}

	@Override
	protected SyncCar createEmptyData() {
		// The empty form is null, so getData() can return null and callers must check for it.
		return null;
	}

	@Override
	protected int getVersion() {
		return SYNC_VERSION;
	}
}
