/*
 * Syncs the single app-settings record with the server through the AddonSyncJobSlave callbacks.
 * getLocalItems pairs the local AppSettings with the newest remote item of type "settings".
 * getLocalItemJson serialises the live settings into a VersionedSettingsModel. saveLocal applies
 * downloaded settings, and creates AppSettings when none exist yet. All state is the AppSettings
 * held by App.getInstance()'s authorization manager, whose LocalSyncableItem carries the update
 * time and remote id. A currency change, or a currency missing on either side, clears stored drive
 * costs and fuel prices before the remote settings are applied.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.slave;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJobSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.VersionException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.LocalSyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.model.SyncAppSettings;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.model.VersionedSettingsModel;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db.FuelPriceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * User settings slave
 */
public class AppSettingsSyncSlave implements AddonSyncJobSlave<Long> {

    /**
     * Returns at most one item, and an empty list when getSettingsLocalItems gives null.
     */
    @NonNull
    @Override
    public List<LocalSyncableItem<Long>> getLocalItems(AddonApplication addon, HashMap<String, SyncableItem> remoteItems) {
        List<LocalSyncableItem<Long>> localItems = new ArrayList<>();

        LocalSyncableItem<Long> settingsItem = getSettingsLocalItems(remoteItems);
        if (settingsItem != null) {
            localItems.add(settingsItem);
        }


        return localItems;
    }

    /**
     * Serialises the live settings, not anything held in localItem. Any exception is reported
     * through addon.onError, and null is returned.
     */
    @Nullable
    @Override
    public JsonObject getLocalItemJson(AddonApplication addon, LocalSyncableItem<Long> localItem, Gson gson) {
        try {
            App app = App.getInstance();
            SyncAppSettings syncingSettings = new SyncAppSettings(app.getAuthorizationManager().getAppSettings());
            return gson.toJsonTree(new VersionedSettingsModel(syncingSettings)).getAsJsonObject();
        } catch (Exception e) {
            addon.onError(e, "Could not create JSON for application settings");
        }

        return null;
    }

    @Nullable
    @Override
    public LocalSyncableItem<Long> getLocalItem(AddonApplication addon, String itemId, SyncableItem item, boolean isCreated, JsonObject json, Gson gson) throws VersionException {
        // Always null; the local item is built in getLocalItems instead.
        return null;
    }

    /**
     * Stores the sync bookkeeping item on the current settings; returns false only when no
     * settings exist yet.
     */
    @Override
    public boolean updateLocalInfo(AddonApplication addon, LocalSyncableItem<Long> localWidgetPageItem) {
        AppSettings appSettings = App.getInstance().getAuthorizationManager().getAppSettings();
        if (appSettings == null) {
            return false;
        }

        appSettings.updateLocalSyncableItem(localWidgetPageItem);
        return true;
    }

    @Override
    public boolean saveLocal(AddonApplication addon, @Nullable Long itemId, String remoteId, SyncableItem remoteObject, JsonObject json, Gson gson) throws VersionException {
        try {

            // A DataException from parsing the versioned model or reading its data is caught below
            // and reported.
            VersionedSettingsModel model = gson.fromJson(json, VersionedSettingsModel.class);
            SyncAppSettings syncingSettings = model.getData();
            if (syncingSettings == null) {
                return false;
            }

            AppSettings mAppSettings = App.getInstance().getAuthorizationManager().getAppSettings();
            if (mAppSettings == null) {
                // With no local settings, the remote copy is adopted only if its first-run time is
                // positive; mFirstTimeRun 0 returns false and creates nothing.
                if (syncingSettings.mFirstTimeRun <= 0) {
                    return false;
                }

                AppSettings appSettings = new AppSettings();
                appSettings.update(syncingSettings, remoteId, remoteObject);
                // The new settings become the authorization manager's current settings, so later
                // calls in this class find them.
                App.getInstance().getAuthorizationManager().setAppSettings(appSettings);

                return true;
            }


            // A missing or different currency means stored prices are in another unit. They are
            // cleared, and the remote settings are then applied whatever their update time.
            if (syncingSettings.mCurrency == null
                    || mAppSettings.getCurrency() == null
                    || syncingSettings.mCurrency != mAppSettings.getCurrency()) {
                clearPrices(addon.getApplicationContext());
            } else {
                LocalSyncableItem<Long> current = mAppSettings.getLocalSyncableItem();
                // Same currency with an older remote copy: local settings win. The item is rebound
                // to remoteId but keeps the local time. For example, remote 100 and local 150
                // store an item with time 150 and return true without applying anything.
                if (remoteObject.getUpdateTime() < current.getUpdateTime()) {
                    mAppSettings.updateLocalSyncableItem(new LocalSyncableItem<>(current.getUpdateTime(), false, "settings", remoteId, 0L));
                    return true;
                }
            }

            // Reached after a currency change, or when the remote copy is at least as new as the
            // local one; the result of update is returned.
            return mAppSettings.update(syncingSettings, remoteId, remoteObject);
        } catch (DataException e) {
            addon.onError(e, "Could not parse app settings from json %s", json.toString());
        }

        return false;
    }

    @Nullable
    private LocalSyncableItem<Long> getSettingsLocalItems(HashMap<String, SyncableItem> remoteItems) {
        AppSettings appSettings = App.getInstance().getAuthorizationManager().getAppSettings();
        if (appSettings == null) {
            return null;
        }

        List<String> settingsKeys = new ArrayList<>();

        for (String key : remoteItems.keySet()) {
            if ("settings".equals(remoteItems.get(key).getType())) {
                settingsKeys.add(key);
            }
        }

        if (!settingsKeys.isEmpty()) {
            // Newest first
            Collections.sort(settingsKeys, (lhs, rhs) -> Long.compare(remoteItems.get(rhs).getUpdateTime(), remoteItems.get(lhs).getUpdateTime()));

            String acceptedKey = null;
            // Picks the first item that is not deleted, which is the newest live copy.
            for (String key : settingsKeys) {
                if (remoteItems.get(key).isDeleted()) {
                    continue;
                }

                acceptedKey = key;
                break;
            }

            LocalSyncableItem<Long> current = appSettings.getLocalSyncableItem();

            // Every remote settings item is deleted. The local item binds to the newest one, and
            // its time is raised above that item's time. For example, local 10 and remote 12 give
            // 13, while local 20 and remote 12 stay 20.
            if (acceptedKey == null) {
                acceptedKey = settingsKeys.get(0);

                SyncableItem remoteItem = remoteItems.get(acceptedKey);

                long version = current.getUpdateTime();
                if (version <= remoteItem.getUpdateTime()) {
                    version = remoteItem.getUpdateTime() + 1;
                }

                current = new LocalSyncableItem<>(version, false, "settings", acceptedKey, 0L);
            } else {
                // Complete settings that have no remote id yet produce no item here.
                if (appSettings.isComplete() && appSettings.getLocalSyncableItem().getRemoteId() == null) {
                    return null;
                }

                // Changes the current item in place; updateLocalSyncableItem below stores it.
                current.setRemoteId(acceptedKey);
            }

            appSettings.updateLocalSyncableItem(current);
        }

        // With no remote settings items at all, the stored item is returned unchanged.
        return appSettings.getLocalSyncableItem();
    }


    /**
     * Resets price data after a currency change. Drive rows without a remote_id get zero costs and
     * a null road tax. Every fuel-price row loses its tank levels, refill flags, prices, refill
     * dates and GPS coordinates, and its last_update is set to 0.
     */
    private void clearPrices(Context context) {

        // Update local items
        ContentValues driveValues = new ContentValues();
        driveValues.put("drive_cost_primary", 0.0);
        driveValues.put("drive_cost_secondary", 0.0);
        // The cast chooses one ContentValues.put overload; a bare null would be ambiguous.
        driveValues.put("road_tax", (Double) null);
        // Only rows whose remote_id is null are changed.
        context.getContentResolver().update(Uri.parse("content://cz.quatano.addon.content.drive/table_ride"), driveValues, "remote_id IS NULL", null);

        // Update fuel prices database
        ContentValues fuelPricesValues = new ContentValues();
        fuelPricesValues.put("tankLevelPrimary", (Double) null);
        fuelPricesValues.put("tankLevelPrimaryRefillBefore", (Double) null);
        fuelPricesValues.put("tankLevelPrimaryRefillAfter", (Double) null);
        fuelPricesValues.put("tankRefillPrimary", (Boolean) null);

        fuelPricesValues.put("tankLevelSecondary", (Double) null);
        fuelPricesValues.put("tankLevelSecondaryRefillBefore", (Double) null);
        fuelPricesValues.put("tankLevelSecondaryRefillAfter", (Double) null);
        fuelPricesValues.put("tankRefillSecondary", (Boolean) null);

        fuelPricesValues.put("userFuelPricePrimary", (Double) null);
        fuelPricesValues.put("userFuelPriceSecondary", (Double) null);

        fuelPricesValues.put("fuelPricePrimary", (Double) null);
        fuelPricesValues.put("fuelPricePrimaryBefore", (Double) null);
        fuelPricesValues.put("fuelPriceSecondary", (Double) null);
        fuelPricesValues.put("fuelPriceSecondaryBefore", (Double) null);

        fuelPricesValues.put("refillDatePrimary", (Long) null);
        fuelPricesValues.put("refillDateSecondary", (Long) null);

        fuelPricesValues.put("refillGpsLatPrimary", (Double) null);
        fuelPricesValues.put("refillGpsLatSecondary", (Double) null);
        fuelPricesValues.put("refillGpsLonPrimary", (Double) null);
        fuelPricesValues.put("refillGpsLonSecondary", (Double) null);
        fuelPricesValues.put("last_update", 0L);

        // A null selection applies the update to every row.
        context.getContentResolver().update(FuelPriceEntity.CONTENT_URI, fuelPricesValues, null, null);
    }

    @Override
    public boolean deleteLocal(AddonApplication addon, LocalSyncableItem<Long> localItem) {
        // Nothing local is removed; success is always reported.
        return true;
    }

    @Override
    public boolean isDeepGetLocalCompare() {
        return false;
    }
}
