/*
 * Sets up the weather sync job with one slave, CarModeWeatherSyncJobSlave, registered under its
 * favorites type key, and with Integer local ids. Its Gson comes from the inherited getGson().
 */
package cz.quatano.oneapp.weather.sync;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJobSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SlaverAddonSyncJob;
import cz.quatano.oneapp.weather.sync.slave.CarModeWeatherSyncJobSlave;

import java.util.HashMap;

public class WeatherSyncJob extends SlaverAddonSyncJob<Integer> {

    @Override
    @NonNull
    protected HashMap<String, AddonSyncJobSlave<Integer>> createSlaves() {
        // Each type key maps to the slave that handles items of that type, so this job handles
        // only the favorites type.
        HashMap<String, AddonSyncJobSlave<Integer>> slaves = new HashMap<>();
        slaves.put(CarModeWeatherSyncJobSlave.WEATHER_FAVORITES_TYPE, new CarModeWeatherSyncJobSlave());
        return slaves;
    }

    @Override
    @NonNull
    protected Gson createGson() {
        return getGson();
    }
}
