/*
 * Wraps SyncCarModeWeather in a versioned envelope for the sync server. Version 1 is written, and
 * parseData dispatches on the version read from JSON. Version 1 data is parsed straight into
 * SyncCarModeWeather with the inherited Gson. Any other version raises a DataException.
 */
package cz.quatano.oneapp.weather.sync.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.VersionedModel;

public class VersionedCarModeWeather extends VersionedModel<SyncCarModeWeather> {

    private static final int SYNC_VERSION = 1;

    public VersionedCarModeWeather() {
    }

    public VersionedCarModeWeather(@NonNull SyncCarModeWeather data) {
        super(data);
    }

    @Override
    protected SyncCarModeWeather createEmptyData() {
        // Returns null rather than an empty list, which is why saveLocal checks getData() for null
        // before saving.
        return null;
    }

    @Override
    protected int getVersion() {
        return SYNC_VERSION;
    }

    @Override
    protected SyncCarModeWeather parseData(int version, @NonNull JsonElement element) throws DataException {
        // Only version 1 is accepted. For example, a payload marked version 2 fails with
        // "Unsupported version 2".
        switch (version) {
            case SYNC_VERSION: {
                return parseCarVersion1((element));
            }
            default: {
                throw new DataException("Unsupported version %d", version);
            }
        }
    }

    private SyncCarModeWeather parseCarVersion1(JsonElement element) throws DataException {
        try {
            return getGson().fromJson(element, SyncCarModeWeather.class);
        } catch (JsonSyntaxException e) {
            throw new DataException("Could not parse Weather from json %s", element.toString());
        }
    }
}
