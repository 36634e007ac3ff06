package cz.quatano.android.oneapp.addon.acceleration.sync.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.VersionedModel;

/**
 * Versioned sync model wrapping {@link SyncAcceleration}.
 *
 * @see VersionedModel#parseData(int, JsonElement)
 */
public class VersionedSyncAcceleration extends VersionedModel<SyncAcceleration> {

    /**
     * Version written alongside the data. parseData needs a case for every version that has ever
     * been written.
     */
    private static final int SYNC_VERSION = 1;

    public VersionedSyncAcceleration() {
        super();
    }

    public VersionedSyncAcceleration(@NonNull SyncAcceleration data) {
        super(data);
    }

    /**
     * Parses the wrapped data according to its version.
     *
     * @param version
     *         Data version number
     * @param data
     *         Json with data in the given version.
     */
    @Override
    protected SyncAcceleration parseData(int version, @NonNull JsonElement data) throws DataException {
        switch (version) {
            case 1:
                return parseCarVersion1(data);
            default:
                // Unknown versions fail with DataException. The caller in
                // AccelerationSlave.saveLocal reports these and saves nothing.
                throw new DataException("Unsupported version %d", version);
        }
    }

    private SyncAcceleration parseCarVersion1(JsonElement element) throws DataException {
        try {
            return getGson().fromJson(element, SyncAcceleration.class);
        } catch (JsonSyntaxException ex) {
            // Converts the Gson error into DataException, so callers handle a single exception
            // type.
            throw new DataException("Could not parse Acceleration from json %s", element.toString());
        }
    }

    /**
     * No empty data model is provided.
     *
     * @return null
     */
    @Override
    protected SyncAcceleration createEmptyData() {
        // Because this returns null, callers must null-check the wrapped data, as saveLocal does.
        return null;
    }

    /**
     * @return Data version
     */
    @Override
    protected int getVersion() {
        return SYNC_VERSION;
    }
}
