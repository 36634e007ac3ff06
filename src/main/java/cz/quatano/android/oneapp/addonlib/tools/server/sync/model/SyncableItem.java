package cz.quatano.android.oneapp.addonlib.tools.server.sync.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Super-class for syncable item that is synced with the server.
 * The item contains general data
 */
public class SyncableItem {

    /**
     * Time in milliseconds when the item was created or updated.
     */
    @Expose
    @SerializedName("updateTime")
    private Long mUpdateTime;

    /**
     * Flag if the item was deleted.
     */
    @Expose
    @SerializedName("deleted")
    private Boolean mDeleted;

    /**
     * Type of the item. It relates to table from which the item should be
     * loaded.
     */
    @Expose
    @SerializedName("type")
    private String mType;


    /**
     * Creates invalid empty object. It is users responsibility to provide all
     * necessary data.
     */
    public SyncableItem() {
        // everything left to its default value
    }

    /**
     * A non-null type makes an item from this constructor valid.
     */
    public SyncableItem(long updateTime, boolean deleted, @NonNull String type) {
        mUpdateTime = updateTime;
        mDeleted = deleted;
        mType = type;
    }


    //region getters/setter/validators
    public boolean isValid() {
        // The fields are boxed so that fields absent from server JSON stay null and can be
        // detected here.
        return mUpdateTime != null && mDeleted != null && mType != null;
    }

    /**
     * Returns Long.MIN_VALUE when unset, which compares older than any real timestamp.
     */
    public long getUpdateTime() {
        return mUpdateTime != null ? mUpdateTime : Long.MIN_VALUE;
    }

    /**
     * A missing flag reads as not deleted.
     */
    public boolean isDeleted() {
        return mDeleted != null ? mDeleted : false;
    }


    @Nullable
    public String getType() {
        return mType;
    }
    //endregion

    @Override
    public String toString() {
        // Unset fields print as "null" rather than throwing.
        return "updateTime: " +
                (mUpdateTime != null ? Long.toString(mUpdateTime) : "null") +
                "\t deleted: " +
                (mDeleted != null ? Boolean.toString(mDeleted) : "null") +
                "\t type: " +
                (mType != null ? mType : "null");
    }
}
