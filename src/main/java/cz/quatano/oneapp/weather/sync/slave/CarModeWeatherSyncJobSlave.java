/*
 * Syncs the favorite weather locations as one remote item of type "favorites". Its local identity
 * comes only from the last update time and the remote id kept by WeatherSyncUtils, and its local
 * id is always 0. The item's data is built from the non-route rows of the weather table. Local and
 * remote changes flow through these steps. Outgoing: getLocalItems and getLocalItemJson build the
 * payload. Incoming: saveLocal replaces the table rows, then records the remote id and time.
 * updateLocalInfo and deleteLocal keep those stored values in step with the server.
 */
package cz.quatano.oneapp.weather.sync.slave;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJobSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.VersionException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.LocalSyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.oneapp.weather.car.db.DbProvider;
import cz.quatano.oneapp.weather.sync.WeatherSyncUtils;
import cz.quatano.oneapp.weather.sync.model.SyncCarModeWeather;
import cz.quatano.oneapp.weather.sync.model.VersionedCarModeWeather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarModeWeatherSyncJobSlave implements AddonSyncJobSlave<Integer> {

    public static final String WEATHER_FAVORITES_TYPE = "favorites";

    @Override
    @NonNull
    public List<LocalSyncableItem<Integer>> getLocalItems(AddonApplication application, HashMap<String, SyncableItem> itemHashMap) {
        List<LocalSyncableItem<Integer>> list = new ArrayList<>();

        final Long lastUpdate = WeatherSyncUtils.getLastUpdate(application.getApplicationContext());
        if (lastUpdate != null) {
            final String remoteId = WeatherSyncUtils.getRemoteId(application.getApplicationContext());
            list.add(new LocalSyncableItem<>(lastUpdate, false, WEATHER_FAVORITES_TYPE, remoteId, 0));
        }

        return list;
    }

    @Override
    @Nullable
    public JsonObject getLocalItemJson(AddonApplication application, LocalSyncableItem<Integer> info, Gson gson) {
        // Selects rows whose route is not 1, ordered by position, so the outgoing list keeps the
        // local order.
        Cursor cursor = application.getContentResolver().query(DbProvider.WEATHER_URI,
                null,
                "route <> ? ",
                new String[]{"1"},
                "position");

        if (cursor != null) {
            try {
                final SyncCarModeWeather weather = new SyncCarModeWeather(cursor);
                final VersionedCarModeWeather versionedWeather = new VersionedCarModeWeather(weather);
                return gson.toJsonTree(versionedWeather).getAsJsonObject();
            } catch (Exception e) {
                application.onError(e, "Could not build weather json: %s", info.getRemoteId());
                return null;
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        } else {
            CursorUtils.closeCursor(cursor);
        }
        return null;
    }

    @Override
    public boolean updateLocalInfo(AddonApplication application, LocalSyncableItem<Integer> info) {
        // Stores the id and time only for a valid item. False is passed so that no new sync thread
        // starts.
        if (info.isValid()) {
            WeatherSyncUtils.setRemoteId(application.getApplicationContext(), info.getRemoteId());
            WeatherSyncUtils.setLastUpdate(application.getApplicationContext(), info.getUpdateTime(), false);
            return true;
        }
        return false;
    }

    @Override
    public boolean saveLocal(AddonApplication application, @Nullable Integer localId, String remoteId, SyncableItem syncableItem, JsonObject json, Gson gson) throws VersionException {
        try {
            final VersionedCarModeWeather model = gson.fromJson(json, VersionedCarModeWeather.class);
            SyncCarModeWeather data = model.getData();
            if (data != null) {
                boolean saved = data.save(application.getContentResolver());
                if (saved) {
                    WeatherSyncUtils.setLastUpdate(application.getApplicationContext(), syncableItem.getUpdateTime(), false);
                    WeatherSyncUtils.setRemoteId(application.getApplicationContext(), remoteId);
                    return true;
                }
            }
        } catch (Exception e) {
            application.onError(e, "Could not save weather from json: %s", json.toString());
        }
        return false;
    }

    @Override
    public boolean deleteLocal(AddonApplication application, LocalSyncableItem<Integer> localInfo) {
        // Deletes only non-route rows, then clears both stored values, so getLocalItems returns an
        // empty list afterwards. It returns true whatever the delete count.
        application.getContentResolver().delete(DbProvider.WEATHER_URI, "route <> 1", null);
        WeatherSyncUtils.setLastUpdate(application.getApplicationContext(), null, false);
        WeatherSyncUtils.setRemoteId(application.getApplicationContext(), null);
        return true;
    }

    @Override
    @Nullable
    public LocalSyncableItem<Integer> getLocalItem(AddonApplication application, String remoteId, SyncableItem remoteData, boolean match, JsonObject data, Gson gson) throws VersionException {
        // The remote data and JSON are not examined. The item is built from the stored last update
        // time paired with the given remote id, or null when no update time has been recorded.
        final Long lastUpdate = WeatherSyncUtils.getLastUpdate(application.getApplicationContext());
        if (lastUpdate != null) {
            return new LocalSyncableItem<>(lastUpdate, false, WEATHER_FAVORITES_TYPE, remoteId, 0);
        }
        return null;
    }

    @Override
    public boolean isDeepGetLocalCompare() {
        return true;
    }
}
