/*
 * AddonSyncJob that routes its local-storage hooks to one AddonSyncJobSlave per item type. Item
 * hooks find the slave by the type of the local item, or of the remote entry for saveLocal and
 * getLocalItem. A null or unregistered type yields null or false, so the item fails in that phase.
 * getLocalItems instead merges the lists from every slave.
 */
package cz.quatano.android.oneapp.addonlib.tools.server.sync;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.server.ServerDataClient;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.VersionException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.LocalSyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"OverriddenMarkedNullable", "VisibleForTests", "unused"})
public abstract class SlaverAddonSyncJob<K> extends AddonSyncJob<K> {

    // Keyed by item type string; assigned once in the constructor.
    private final HashMap<String, AddonSyncJobSlave<K>> mSlaves;
    private final Gson mGson;


    // createSlaves and createGson run inside this constructor, before a subclass's own field
    // initializers, so they must not rely on subclass fields.
    public SlaverAddonSyncJob() {
        mSlaves = createSlaves();
        mGson = createGson();
    }

    @NonNull
    protected abstract HashMap<String, AddonSyncJobSlave<K>> createSlaves();

    @NonNull
    protected abstract Gson createGson();

    @Nullable
    @Override
    protected List<LocalSyncableItem<K>> getLocalItems(final AddonApplication application, final HashMap<String, SyncableItem> previousSyncData) {
        List<LocalSyncableItem<K>> result = new ArrayList<>();
        // Lists are appended in HashMap iteration order, which HashMap does not define.
        for (String key : mSlaves.keySet()) {
            result.addAll(mSlaves.get(key).getLocalItems(application, previousSyncData));
        }
        return result;
    }

    @Nullable
    @Override
    protected JsonObject getLocalItemJson(final AddonApplication application, final LocalSyncableItem<K> localItem) {
        JsonObject result = null;
        final String type = localItem.getType();
        if (type != null) {
            final AddonSyncJobSlave<K> slave = mSlaves.get(type);
            if (slave != null) {
                result = slave.getLocalItemJson(application, localItem, mGson);
            }
        }
        return result;
    }

    @Override
    protected boolean updateLocalInfo(final AddonApplication application, final LocalSyncableItem<K> localItem) {
        // False for an unknown type, which AddonSyncJob reports through onError without failing
        // the item.
        boolean result = false;
        final String type = localItem.getType();
        if (type != null) {
            final AddonSyncJobSlave<K> slave = mSlaves.get(type);
            if (slave != null) {
                result = slave.updateLocalInfo(application, localItem);
            }
        }
        return result;
    }


    @Override
    protected LocalSyncableItem<K> getLocalItem(final AddonApplication application, final String remoteId, final SyncableItem remoteItem, final HashMap<String, LocalSyncableItem<K>> localItems, final boolean silents) throws VersionException {
        LocalSyncableItem<K> result = null;
        final String type = remoteItem.getType();
        if (type != null) {
            final AddonSyncJobSlave<K> slave = mSlaves.get(type);
            // Deep matching applies only to non-deleted entries whose slave asks for it, and costs
            // an extra getAddonItem fetch per entry.
            if (slave != null && slave.isDeepGetLocalCompare() && !remoteItem.isDeleted()) {
                final ServerDataClient client = application.getServerDataClient();
                final JsonObject remoteItemJson = client.getAddonItem(remoteId);
                if (remoteItemJson != null) {
                    result = slave.getLocalItem(application, remoteId, remoteItem, silents, remoteItemJson, mGson);
                }
            }
        }

        if (result != null) {
            return result;
        }

        // A null from the slave, or no deep match at all, falls back to the lookup by remote id.
        return super.getLocalItem(application, remoteId, remoteItem, localItems, silents);
    }

    @Override
    protected boolean saveLocal(final AddonApplication application, @Nullable final K localId, final String remoteId, final SyncableItem remoteItem, final JsonObject remoteItemJson) throws VersionException {
        boolean result = false;
        // Routed by the remote entry's type because localId may be null for items that do not
        // exist locally yet.
        String type = remoteItem.getType();
        if (type != null) {
            final AddonSyncJobSlave<K> slave = mSlaves.get(type);
            if (slave != null) {
                result = slave.saveLocal(application, localId, remoteId, remoteItem, remoteItemJson, mGson);
            }
        }
        return result;
    }


    @Override
    protected boolean deleteLocal(final AddonApplication application, final LocalSyncableItem<K> localItem) {
        // False for an unknown type, which makes updateLocally report this entry as failed.
        boolean result = false;
        final String type = localItem.getType();
        if (type != null) {
            final AddonSyncJobSlave<K> slave = mSlaves.get(type);
            if (slave != null) {
                result = slave.deleteLocal(application, localItem);
            }
        }
        return result;
    }

}
