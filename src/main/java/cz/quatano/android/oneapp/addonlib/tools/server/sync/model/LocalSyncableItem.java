package cz.quatano.android.oneapp.addonlib.tools.server.sync.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Super-class for syncable item that is synced with the server.
 * The item contains both ID's (local and remote) and states information that is
 * compared with ones received from server.
 * It should be used only locally and is converted to
 * {@link SyncableItem} which is ready to be serialized and sent to server.
 */
public class LocalSyncableItem<K> extends SyncableItem {

    /**
     * Remote ID of item.
     */
    private String mRemoteId;

    /**
     * Local ID of item.
     */
    private K mLocalId;

    /**
     * The base fields are always set here, so validity depends only on a non-null local ID.
     */
    public LocalSyncableItem(long updateTime, boolean deleted,
            @NonNull String type, String remoteId, K localId) {
        super(updateTime, deleted, type);

        mRemoteId = remoteId;
        mLocalId = localId;
    }

    //region getters/setter/validators
    @Override
    public boolean isValid() {
        // A null local ID makes the item invalid, while a null remote ID is allowed.
        return super.isValid() && mLocalId != null;
    }

    /**
     * The remote ID can be null, and it can be set after construction.
     */
    @Nullable
    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        mRemoteId = remoteId;
    }

    public K getLocalId() {
        return mLocalId;
    }
    //endregion

    /**
     * {@link LocalSyncableItem} serve only as helper model, only
     * {@link SyncableItem} is being serialized.
     *
     * @return {@link SyncableItem} with data from this.
     */
    @Nullable
    public SyncableItem createSimpleSyncableItem() {
        // Invalid items give null, so callers must check before serializing.
        if (isValid()) {
            // Both IDs are dropped here. They have no @Expose, so the shared Gson would skip them
            // anyway.
            return new SyncableItem(getUpdateTime(), isDeleted(), getType());
        }
        return null;
    }

    @Override
    public String toString() {
        return "Local ID: " +
                (mLocalId != null ? mLocalId.toString() : "null") +
                "\t Remote ID: " +
                (mRemoteId != null ? mRemoteId : "null") +
                "\t" +
                super.toString();
    }
}
