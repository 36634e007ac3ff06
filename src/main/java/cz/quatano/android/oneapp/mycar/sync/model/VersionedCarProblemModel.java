package cz.quatano.android.oneapp.mycar.sync.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.VersionedModel;

/**
 * Version controller for {@link SyncCarProblem}
 *
 */
public class VersionedCarProblemModel extends VersionedModel<SyncCarProblem> {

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
	public VersionedCarProblemModel() {
		super();
	}

	/**
	 * Constructor
	 *
	 * @param data the car problems to be wrapped
	 */
	public VersionedCarProblemModel(@NonNull SyncCarProblem data) {
		super(data);
	}

	@Override
	protected SyncCarProblem parseData(int version, @NonNull JsonElement json) throws DataException {
		// Only version 1 is understood. Any other stored version throws DataException, so each new
		// SYNC_VERSION needs its own case here.
		switch (version) {
			case 1:
				return parseCarVersion1(json);
		}
		throw new DataException("Unsupported version %d", version);
	}

	/**
	 * Parse CarProblem from version 1.
	 *
	 * @param json the Json representation of the CarProblem
	 * @return parsed SyncCarProblem
	 * @throws DataException if the CarProblem can't be parsed
	 */
	private SyncCarProblem parseCarVersion1(JsonElement json) throws DataException {
		try {
			return getGson().fromJson(json, SyncCarProblem.class);
		} catch (JsonSyntaxException e) {
			// Only JSON syntax errors are converted. The message embeds the whole JSON text, which
			// may hold every entry for the VIN.
			throw new DataException("Could not parse CarProblem from json %s", json.toString());
		}
	}

	@Override
	protected SyncCarProblem createEmptyData() {
		// The empty form is null, so getData() can return null. Both slave methods check for this
		// before using the data.
		return null;
	}

	@Override
	protected int getVersion() {
		return SYNC_VERSION;
	}
}
