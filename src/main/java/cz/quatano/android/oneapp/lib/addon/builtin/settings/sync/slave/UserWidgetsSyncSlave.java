/*
 * Syncs the user's widget pages as one remote item of type "widgets". getLocalItems describes the
 * local side as a single item, stamped with the last local change time and paired with the newest
 * live remote widgets item. getLocalItemJson reads every non-empty page from the database into a
 * VersionedWidgetPageModel. saveLocal replaces all stored pages with the downloaded ones in one
 * batch. updateLocalInfo saves the synced update time under the "widgets_updated" storage key.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.slave;

import android.content.ContentProviderOperation;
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
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.model.SyncWidgetPage;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.model.VersionedWidgetPageModel;
import cz.quatano.android.oneapp.lib.data.car.UserWidgetPageUtils;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.utils.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserWidgetsSyncSlave implements AddonSyncJobSlave<Long> {

    /**
     * This type string filters the remote items and tags the local item.
     */
    public static final String WIDGETS_KEY = "widgets";

    @NonNull
    @Override
    public List<LocalSyncableItem<Long>> getLocalItems(AddonApplication addon, HashMap<String, SyncableItem> remoteItems) {
        // Single local item, paired with the newest non-deleted remote widgets item
        List<LocalSyncableItem<Long>> localItems = new ArrayList<>();

        // Stays null when no live widgets item exists, which leaves the local item without a
        // remote id.
        String lastRemoteId = null;
        long lastUpdateTime = 0;

        for (String key : remoteItems.keySet()) {
            SyncableItem item = remoteItems.get(key);
            if (!WIDGETS_KEY.equals(item.getType())) {
                continue;
            }

            if (item.isDeleted()) {
                continue;
            }

            // With >=, an item whose time is 0 still qualifies. On equal times the key seen later
            // wins, and HashMap iteration order is unspecified.
            if (item.getUpdateTime() >= lastUpdateTime) {
                lastUpdateTime = item.getUpdateTime();
                lastRemoteId = key;
            }
        }
        // The update time comes from UserWidgetPageUtils.getLastUpdate, not from any remote item.
        LocalSyncableItem<Long> localSyncableItem = new LocalSyncableItem<>(UserWidgetPageUtils.getLastUpdate(),
                false,
                WIDGETS_KEY,
                lastRemoteId,
                0L);
        localItems.add(localSyncableItem);
        return localItems;
    }

    @Nullable
    @Override
    public JsonObject getLocalItemJson(AddonApplication addon, LocalSyncableItem<Long> localWidgetPageItem, Gson gson) {
        ArrayList<SyncWidgetPage> pages = new ArrayList<>();
        Cursor cursor = UserWidgetPageUtils.getAllPages(addon.getApplicationContext());
        // A null or empty cursor gives an empty list, which is sent as a zero-length array.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                UserWidgetPageEntry entry = new UserWidgetPageEntry(cursor);
                // In a do-while, continue jumps to the loop condition, so moveToNext still runs
                // and empty pages are simply skipped.
                if (entry.isEmpty()) continue;
                pages.add(new SyncWidgetPage(entry));
            } while (cursor.moveToNext());
        }
        CursorUtils.closeCursor(cursor);
        try {
            // The array keeps cursor order, and that order becomes the order numbers on download.
            final VersionedWidgetPageModel model = new VersionedWidgetPageModel(pages.toArray(new SyncWidgetPage[pages.size()]));
            return gson.toJsonTree(model).getAsJsonObject();
        } catch (Exception e) {
            Application.getInstance().onError(e, "Could not serialize Widget pages");
        }
        return null;
    }

    @Nullable
    @Override
    public LocalSyncableItem<Long> getLocalItem(AddonApplication addon, String itemId, SyncableItem item, boolean isCreated, JsonObject json, Gson gson) throws VersionException {
        // Always null; the single local item comes from getLocalItems.
        return null;
    }

    @Override
    public boolean updateLocalInfo(AddonApplication addon, LocalSyncableItem<Long> localWidgetPageItem) {
        // Records the update time of the item just synced.
        StorageUtils.saveLong("widgets_updated", localWidgetPageItem.getUpdateTime());
        return true;
    }

    @Override
    public boolean saveLocal(AddonApplication addon, @Nullable Long localItemId, String itemId, SyncableItem remoteObject, JsonObject json, Gson gson) throws VersionException {
        // Without a local item id nothing is written, yet success is returned.
        if (localItemId == null) {
            return true;
        }
        try {
            VersionedWidgetPageModel versionedWidgetPageModel = gson.fromJson(json, VersionedWidgetPageModel.class);
            SyncWidgetPage[] pages = versionedWidgetPageModel.getData();
            if (pages == null) {
                return false;
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // A delete on the table URI with no selection goes first, then one insert per page. An
            // empty page array therefore leaves no pages at all.
            operations.add(ContentProviderOperation.newDelete(UserWidgetPageEntry.CONTENT_URI).build());
            for (int i = 0; i < pages.length; ++i) {
                UserWidgetPageEntry entry = pages[i].createEntry(i);
                operations.add(ContentProviderOperation.newInsert(UserWidgetPageEntry.CONTENT_URI).withValues(entry.getContentValues()).build());
            }

            // Any failure in the batch, parsing included, is reported by the catch below and
            // returns false.
            addon.getApplicationContext().getContentResolver().applyBatch("cz.quatano.android.oneapp.lib.addon", operations);
        } catch (Exception e) {
            Application.getInstance().onError(e, "Could not save SyncWidgetPage from JsonObject: %s", json.toString());
            return false;
        }
        return true;
    }

    @Override
    public boolean deleteLocal(AddonApplication addon, LocalSyncableItem<Long> localWidgetPageItem) {
        // Nothing local is removed; success is always reported.
        return true;
    }

    @Override
    public boolean isDeepGetLocalCompare() {
        return false;
    }
}
