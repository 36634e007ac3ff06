/*
 * Two-way synchronization between an addon's local items and a server, driven by a metadata map of
 * remote id to SyncableItem that is kept in the addon settings. doJob reads that map and lets the
 * subclass list local items. It then pushes local changes up, updating the map, and saves the map
 * back; only after that save succeeds does it pull remote changes down and send pending deletes.
 * Subclasses supply local storage through the abstract methods, and AddonSyncJobResult counts a
 * run as successful only when every phase ran and none left failures.
 */
package cz.quatano.android.oneapp.addonlib.tools.server.sync;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.server.ServerDataClient;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.VersionException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.LocalSyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableAddon;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.AddonLibPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public abstract class AddonSyncJob<K> extends SyncJob<AddonSyncJob.AddonSyncJobResult<K>> {

    protected static Gson getGson() {
        return SyncableAddon.getGson();
    }

    @Nullable
    @Override
    protected AddonSyncJobResult<K> doJob(final AddonApplication application, final boolean silents) {

        final AddonSyncJobResult<K> result = new AddonSyncJobResult<>(silents);

        try {
            // Null here means the settings could not be fetched or parsed; the returned result
            // then has no phase data and is not successful.
            final HashMap<String, SyncableItem> remoteItems = getRemoteItems(application, silents);
            if (remoteItems == null) {
                return result;
            }

            final List<LocalSyncableItem<K>> localItems = getLocalItems(application, remoteItems);
            if (localItems == null) {
                return result;
            }

            // The up phase edits remoteItems in place, so the map saved next already reflects
            // local changes.
            result.mFailedUpSyncItems = doSyncUpSoftDelete(application, silents, localItems, remoteItems);

            // If saving fails, the down phase is skipped and mSyncResult stays null, which marks
            // the run as failed.
            if (saveRemoteItems(application, remoteItems, silents)) {
                result.mFailedDownSyncItems = doSyncDownDelete(application, silents, localItems, remoteItems);
                result.mSyncResult = remoteItems;
            }

        } catch (final VersionException ex) {
            // A VersionException from any phase ends the run here; result fields not yet assigned
            // stay null.
            result.mVersionError = ex;
            Timber.w(ex, "Version error during Addon %s synchronization", application.getManifest().getAddonId());
            // Remember that the user should be reminded to update
            AddonLibPreferencesUtils.setRemindUpdate(true, application);
        }

        return result;
    }

    @Override
    protected boolean isJobRunRequired(final boolean expectedSilents, final boolean jobSilents, @Nullable final AddonSyncJobResult previousJobResult) {
        // Runs again when there is no earlier result, or when the earlier run was silent and
        // failed and the caller now wants a non-silent run. For example, a failed silent run
        // followed by a non-silent request repeats the work, while a failed non-silent run is
        // reused as is.
        return previousJobResult == null
            || (!previousJobResult.isSuccessful() && previousJobResult.isSilents() && ! expectedSilents);
    }

    /**
     * Receives the metadata map just fetched from the server; returning null aborts the run with
     * an unsuccessful result.
     */
    @Nullable
    protected abstract List<LocalSyncableItem<K>> getLocalItems(final AddonApplication application, final HashMap<String, SyncableItem> previousSyncData);

    /**
     * Null makes both updateRemotely and createRemotely fail for that item.
     */
    @Nullable
    protected abstract JsonObject getLocalItemJson(final AddonApplication application, final LocalSyncableItem<K> localItem);

    /**
     * Called after an item's remote id changes so the subclass can persist it; false is reported
     * through onError, but the item still counts as synced.
     */
    protected abstract boolean updateLocalInfo(final AddonApplication application, final LocalSyncableItem<K> localItem);

    /**
     * Pushes each local item that is newer than its metadata entry and returns the items that
     * could not be pushed. When an item with a valid entry is deleted locally, only its map entry
     * is rewritten; the server delete itself is issued later by the down phase.
     */
    protected List<LocalSyncableItem<K>> doSyncUpSoftDelete(final AddonApplication application, final boolean silents, final List<LocalSyncableItem<K>> localItems, final HashMap<String, SyncableItem> remoteItems) {

        final List<LocalSyncableItem<K>> failedItems = new ArrayList<>();

        for (final LocalSyncableItem<K> localItem : localItems) {

            if (!localItem.isValid()) {
                failedItems.add(localItem);
                application.onError(null, "Invalid LocalSyncableItem.\n\tAddon ID: %s", application.getManifest().getAddonId());
                continue;
            }

            final String newRemoteId;
            final String oldRemoteId = localItem.getRemoteId();
            final SyncableItem previousSyncableItem = oldRemoteId != null ? remoteItems.get(oldRemoteId) : null;
            if (previousSyncableItem != null && previousSyncableItem.isValid()) {
                // Remote entry at least as new as the local item, e.g. entry 300 vs local 250, or
                // both 250: nothing to push.
                if (previousSyncableItem.getUpdateTime() >= localItem.getUpdateTime()) {
                    continue;
                }

                if (localItem.isDeleted()) {
                    updateRemoteItemsEntry(remoteItems, localItem, oldRemoteId);
                    continue;
                }

                if (updateRemotely(application, localItem, oldRemoteId, silents)) {
                    updateRemoteItemsEntry(remoteItems, localItem, oldRemoteId);
                    continue;
                }

                failedItems.add(localItem);
                continue;
            }

            // Without a valid entry, the item is first saved under its known remote id and created
            // anew only if that fails.
            String remoteId = null;

            if (localItem.getRemoteId() != null) {
                if (updateRemotely(application, localItem, localItem.getRemoteId(), true)) {
                    remoteId = localItem.getRemoteId();
                }
            }

            if (remoteId == null
                && oldRemoteId != null && !oldRemoteId.equals(localItem.getRemoteId())
                && updateRemotely(application, localItem, oldRemoteId, true)) {
                remoteId = oldRemoteId;
            }

            if (remoteId == null) {
                remoteId = createRemotely(application, localItem, silents);
            }

            newRemoteId = remoteId;

            if (newRemoteId != null) {
                // When the item lands under a new id, the old id keeps an entry built from the
                // local update time and type, so the saved map still covers it.
                if (oldRemoteId != null && !newRemoteId.equals(oldRemoteId)) {
                    remoteItems.put(oldRemoteId, new SyncableItem(localItem.getUpdateTime(), true, localItem.getType()));
                }

                if (localItem.getRemoteId() != null && !newRemoteId.equals(localItem.getRemoteId())) {
                    remoteItems.put(localItem.getRemoteId(), new SyncableItem(localItem.getUpdateTime(), true, localItem.getType()));
                }

                localItem.setRemoteId(newRemoteId);
                if (!updateLocalInfo(application, localItem)) {
                    application.onError(null, "Could not update LocalSyncableItem.\n\tAddon ID: %s", application.getManifest().getAddonId());
                }
                updateRemoteItemsEntry(remoteItems, localItem, newRemoteId);
                continue;
            }

            failedItems.add(localItem);
        }

        return failedItems;
    }

    /**
     * Applies metadata entries newer than the local copy and returns the entries that failed,
     * keyed by remote id. With the default lookup, local items without a remote id are never
     * matched, and for duplicate ids the last item in the list wins.
     */
    protected HashMap<String, SyncableItem> doSyncDownDelete(final AddonApplication application, final boolean silents, final List<LocalSyncableItem<K>> localItems, final HashMap<String, SyncableItem> remoteItems) throws VersionException {

        final HashMap<String, LocalSyncableItem<K>> localItemsMap = new HashMap<>();
        for (final LocalSyncableItem<K> localItem : localItems) {
            if (localItem.getRemoteId() != null) {
                localItemsMap.put(localItem.getRemoteId(), localItem);
            }
        }

        final HashMap<String, SyncableItem> failedItems = new HashMap<>();

        for (final String remoteId : remoteItems.keySet()) {
            final SyncableItem remoteItem = remoteItems.get(remoteId);
            if (!remoteItem.isValid()) {
                failedItems.put(remoteId, remoteItem);
                continue;
            }

            final LocalSyncableItem<K> localItem = getLocalItem(application, remoteId, remoteItem, localItemsMap, silents);
            if (localItem != null) {

                // Remote newer, e.g. entry 300 vs local 250: the item is deleted locally or
                // refetched and saved, depending on the entry's deleted flag.
                if (remoteItem.getUpdateTime() > localItem.getUpdateTime()) {
                    if (!updateLocally(application, localItem, remoteId, remoteItem, silents)) {
                        failedItems.put(remoteId, remoteItem);
                    }
                    continue;
                }

                // Remote item not modified after deletion. Inform remote server about delete operation.
                if (remoteItem.isDeleted() && remoteItem.getUpdateTime() == localItem.getUpdateTime()) {
                    // The result is ignored, so a failed server delete is not recorded as a
                    // failure.
                    deleteRemotely(application.getServerDataClient(), remoteId, true);
                }
                continue;
            }

            // No local counterpart: a deleted entry needs nothing; otherwise the item is fetched
            // and saved as new with a null local id.
            if (!updateLocally(application, null, remoteId, remoteItem, silents)) {
                failedItems.put(remoteId, remoteItem);
            }
        }

        return failedItems;
    }

    /**
     * Hook for matching a remote entry to a local item; the default is a plain lookup by remote id
     * in the map built by doSyncDownDelete.
     */
    protected LocalSyncableItem<K> getLocalItem(final AddonApplication application, final String remoteId, final SyncableItem remoteItem, final HashMap<String, LocalSyncableItem<K>> localItems, final boolean silents) throws VersionException {
        return localItems.get(remoteId);
    }

    protected boolean updateLocally(final AddonApplication application, @Nullable final LocalSyncableItem<K> localItem, final String remoteId, final SyncableItem remoteItem, final boolean silents) throws VersionException {
        if (remoteItem.isDeleted()) {
            if (localItem != null) {
                return deleteLocal(application, localItem);
            }
            return true;
        }

        // Fetched on every call through the blocking client; a null response counts as a failure
        // for this entry.
        final JsonObject remoteItemJson = application.getServerDataClient().getAddonItem(remoteId);
        if (remoteItemJson != null) {
            return saveLocal(application, localItem != null ? localItem.getLocalId() : null, remoteId, remoteItem, remoteItemJson);
        }
        return false;
    }

    protected abstract boolean deleteLocal(final AddonApplication application, final LocalSyncableItem<K> localItem);

    protected abstract boolean saveLocal(final AddonApplication application, @Nullable final K localId, final String remoteId, final SyncableItem remoteItem, final JsonObject remoteItemJson) throws VersionException;

    /**
     * The silents flag is not consulted; success needs both JSON from getLocalItemJson and a true
     * result from saveAddonItem.
     */
    protected boolean updateRemotely(final AddonApplication application, final LocalSyncableItem<K> localItem, final String remoteId, final boolean silents) {
        final JsonObject addonContent = getLocalItemJson(application, localItem);
        if (addonContent != null) {
            final ServerDataClient client = application.getServerDataClient();
            //noinspection SimplifiableIfStatement
            if (client.saveAddonItem(remoteId, addonContent)) {
                return true;
            }
        }
        return false;
    }

    protected boolean deleteRemotely(final ServerDataClient client, final String remoteId, final boolean silents) {
        return client.deleteAddonItem(remoteId);
    }

    /**
     * Returns the new server id, or null when either the local JSON or the create call yields
     * nothing.
     */
    @Nullable
    protected String createRemotely(final AddonApplication application, final LocalSyncableItem<K> localItem, final boolean silents) {
        final JsonObject addonContent = getLocalItemJson(application, localItem);
        if (addonContent != null) {
            final ServerDataClient client = application.getServerDataClient();
            return client.createAddonItem(addonContent);
        }
        return null;
    }

    /**
     * Skips the write when createSimpleSyncableItem returns null, leaving any existing entry under
     * that id unchanged.
     */
    protected void updateRemoteItemsEntry(final HashMap<String, SyncableItem> remoteItems, final LocalSyncableItem<K> localItem, final String remoteId) {

        final SyncableItem item = localItem.createSimpleSyncableItem();
        if (item != null) {
            remoteItems.put(remoteId, item);
        }
    }

    /**
     * Serializes the whole map as a SyncableAddon and stores it as the addon settings;
     * serialization errors are reported and give false.
     */
    protected boolean saveRemoteItems(final AddonApplication application, final HashMap<String, SyncableItem> remoteItems, final boolean silents) {

        JsonObject json = null;

        try {
            json = getGson().toJsonTree(new SyncableAddon(remoteItems)).getAsJsonObject();
        } catch (final Throwable e) {
            application.onError(e, "Could not create Json from remoteItems");
        }

        if (json != null) {
            final ServerDataClient client = application.getServerDataClient();
            return client.saveAddonSettings(json);
        }

        return false;
    }

    @Nullable
    protected HashMap<String, SyncableItem> getRemoteItems(final AddonApplication application, final boolean silents) throws VersionException {
        // The single-slot array lets the lambda store the value; if the Observable emits several
        // objects, the last one wins.
        final JsonObject[] result = new JsonObject[1];
        try{
            // Blocks for at most 10 minutes; any error, including the timeout, is logged and
            // leaves the slot null.
            application.getServerDataClient().getAddonSettings(silents)
                .timeout(10, TimeUnit.MINUTES)
                .toBlocking()
                .forEach(jsonObject -> result[0] = jsonObject);
        }catch (Throwable t){
            Timber.w(t, "RX blocking error during the addon sync job");
        }
        final JsonObject addonSettings = result[0];
        if (addonSettings != null) {
            try {
                SyncableAddon addon = getGson().fromJson(addonSettings, SyncableAddon.class);
                if (addon != null) {
                    return addon.getData();
                }
            } catch (final JsonSyntaxException | DataException e) {
                // Parse failures are reported and give null rather than propagating.
                application.onError(e, "Could not parse Remote items form json");
            }
        }
        return null;
    }

    /**
     * Outcome of one run; each phase field stays null until its phase completes, so isSuccessful
     * is also false for runs that stopped early.
     */
    public static final class AddonSyncJobResult<K> implements SyncJobResult {

        private final boolean mSilents;
        @Nullable
        private List<LocalSyncableItem<K>> mFailedUpSyncItems;
        @Nullable
        private HashMap<String, SyncableItem> mFailedDownSyncItems;
        @Nullable
        private VersionException mVersionError;
        @Nullable
        private HashMap<String, SyncableItem> mSyncResult;

        AddonSyncJobResult(final boolean silents) {
            mSilents = silents;
            mFailedUpSyncItems = null;
            mFailedDownSyncItems = null;
            mVersionError = null;
            mSyncResult = null;
        }

        @Override
        public boolean isSuccessful() {
            return mFailedUpSyncItems != null && mFailedUpSyncItems.isEmpty()
                && mFailedDownSyncItems != null && mFailedDownSyncItems.isEmpty()
                && mVersionError == null && mSyncResult != null;
        }

        public boolean isSilents() {
            return mSilents;
        }

        @Nullable
        public List<LocalSyncableItem<K>> getFailedUpSyncItems() {
            return mFailedUpSyncItems;
        }

        @Nullable
        public HashMap<String, SyncableItem> getFailedDownSyncItems() {
            return mFailedDownSyncItems;
        }

        @Nullable
        public VersionException getVersionError() {
            return mVersionError;
        }

        @Nullable
        public HashMap<String, SyncableItem> getSyncResult() {
            return mSyncResult;
        }
    }
}
