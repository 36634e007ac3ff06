/*
 * Wraps a SyncRide in the shared versioned sync model so that it is tied to a version number. The
 * overrides give the base class its hooks: getVersion reports version 1, parseData dispatches on a
 * version to a Gson-based reader, and createEmptyData supplies null.
 */
package cz.quatano.android.oneapp.addon.drive.sync.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.VersionedModel;

public class VersionedRideModel extends VersionedModel<SyncRide>
{
    /**
     * The only version this model reports and accepts; a new version also needs its own case in
     * parseData.
     */
    private static final int SYNC_VERSION = 1;

    public VersionedRideModel() {}

    public VersionedRideModel(@NonNull SyncRide data)
    {
        super(data);
    }

    @Override
    protected SyncRide parseData(int version, @NonNull JsonElement element) throws DataException
    {
        switch (version)
        {
            case SYNC_VERSION:
                return parseRideVersion1(element);
            default:
                // Any other version, for example 2, is rejected rather than parsed with the
                // version 1 layout.
                throw new DataException("Unsupported version %d", version);
        }
    }

    private SyncRide parseRideVersion1(JsonElement element) throws DataException
    {
        try
        {
            return getGson().fromJson(element, SyncRide.class);
        }
        catch (JsonSyntaxException jex)
        {
            // Turns Gson's syntax error into DataException and keeps the raw JSON text in the
            // message.
            throw new DataException("Could not parse ride from json %s", element.toString());
        }
    }

    @Override
    protected SyncRide createEmptyData()
    {
        // Empty data is null, so getData can yield null; RideSyncSlave.saveLocal checks for this.
        return null;
    }

    @Override
    protected int getVersion()
    {
        return SYNC_VERSION;
    }

}
