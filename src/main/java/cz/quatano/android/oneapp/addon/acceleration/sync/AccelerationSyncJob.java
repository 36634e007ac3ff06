/*
 * Sets up the acceleration sync job. It registers a single AccelerationSlave under
 * ACCELERATION_TYPE, whose local ids are Long row ids, and createGson returns the base class's
 * Gson.
 */
package cz.quatano.android.oneapp.addon.acceleration.sync;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

import cz.quatano.android.oneapp.addon.acceleration.sync.slave.AccelerationSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJobSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SlaverAddonSyncJob;

import java.util.HashMap;

public class AccelerationSyncJob extends SlaverAddonSyncJob<Long> {
    @NonNull
    @Override
    protected HashMap<String, AddonSyncJobSlave<Long>> createSlaves() {
        HashMap<String, AddonSyncJobSlave<Long>> slaves = new HashMap<>();
        slaves.put(AccelerationSlave.ACCELERATION_TYPE, new AccelerationSlave());
        return slaves;
    }

    @NonNull
    @Override
    protected Gson createGson() {
        return getGson();
    }
}
