/*
 * Per-type handler used by SlaverAddonSyncJob, which picks the slave whose map key equals an
 * item's type and forwards the matching AddonSyncJob hook to it along with its shared Gson. Null
 * JSON, or false from saveLocal or deleteLocal, marks the item as failed in its sync phase.
 */
package cz.quatano.android.oneapp.addonlib.tools.server.sync;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.VersionException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.LocalSyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;

import java.util.HashMap;
import java.util.List;

public interface AddonSyncJobSlave<K> {

    @NonNull
    List<LocalSyncableItem<K>> getLocalItems(final AddonApplication application, final HashMap<String, SyncableItem> previousSyncData);

    @Nullable
    JsonObject getLocalItemJson(final AddonApplication application, final LocalSyncableItem<K> localItem, final Gson gson);

    boolean updateLocalInfo(final AddonApplication application, final LocalSyncableItem<K> localItem);

    /**
     * When true, getLocalItem below is asked to match each non-deleted remote entry once its JSON
     * is fetched, before the lookup by remote id.
     */
    boolean isDeepGetLocalCompare();

    @Nullable
    LocalSyncableItem<K> getLocalItem(final AddonApplication application, final String remoteId, final SyncableItem remoteItem, final boolean silents, JsonObject remoteItemJson, Gson gson) throws VersionException;

    boolean deleteLocal(final AddonApplication application, final LocalSyncableItem<K> localItem);

    boolean saveLocal(final AddonApplication application, @Nullable final K localId, final String remoteId, final SyncableItem remoteItem, final JsonObject remoteItemJson, final Gson gson) throws VersionException;

}
