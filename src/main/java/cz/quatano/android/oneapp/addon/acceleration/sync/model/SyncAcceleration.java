/*
 * Carries one acceleration record in the shape exchanged with the sync server: time, reaction and
 * VIN, serialized by Gson under the exposed names. The Cursor constructor builds it from a local
 * row. save writes a received copy back into ACCELERATION_RECORDS, inserting a new row or updating
 * one by local id. The reaction is subtracted on the way out and added back on the way in, so the
 * two conversions undo each other.
 */
package cz.quatano.android.oneapp.addon.acceleration.sync.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;

public class SyncAcceleration {

    @Expose
    @SerializedName("time")
    public Double mTime;

    @Expose
    @SerializedName("reaction")
    public Double mReactionTime;

    @Expose
    @SerializedName("vin")
    public String mVin;

    public SyncAcceleration() {

    }

    public SyncAcceleration(Cursor cursor) {
        // A null cursor leaves every field null, so isValid reports false.
        if (cursor == null) return;
        Long reaction = CursorUtils.getLong(cursor, "reaction", null);
        mReactionTime = reaction == null ? null : (double) reaction;
        // Example: a stored time of 5200 with a reaction of 700 syncs as 4500.0; without a
        // reaction the stored time passes through unchanged.
        Long time = CursorUtils.getLong(cursor, "time", null);
        // Stored time includes the reaction time, synced time does not
        mTime = time == null ? null : (double) time - (mReactionTime == null ? 0 : mReactionTime);
        mVin = CursorUtils.getString(cursor, "vin", null);
    }

    /**
     * Time is the only required field; reaction and VIN may be null.
     */
    public boolean isValid() {
        return mTime != null;
    }

    public boolean save(SQLiteDatabase database, @Nullable Long localItemId, String remoteItemId, SyncableItem remoteItem) {
        if (!isValid()) return false;
        ContentValues values = new ContentValues();
        // Example: 4500.0 plus a reaction of 700.0 stores 5200; the long cast drops any fraction.
        WhateverUtils.nullSafeAction(() -> values.put("time", (long) (mTime + (mReactionTime == null ? 0 : mReactionTime))), mTime);
        WhateverUtils.nullSafeAction(() -> values.put("reaction", (long) mReactionTime.doubleValue()), mReactionTime);
        WhateverUtils.nullSafeAction(() -> values.put("vin", mVin), mVin);
        values.put("record_type", mReactionTime != null ? AccelerationRecord.RECORD_TYPE_WITH_REACTION : AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION);
        // getLocalItems later reads this column back as the local item's update time.
        values.put("timestamp", remoteItem.getUpdateTime());
        values.put("remote_id", remoteItemId);

        // A null local id means there is no local row yet; insert returns the new row id, or -1 on
        // failure.
        if (localItemId == null) {
            long result = database.insert("ACCELERATION_RECORDS", null, values);
            return result > 0;
        }

        // Update record specified by id
        int result = database.update("ACCELERATION_RECORDS", values,
                "_ID = ?",
                new String[]{Long.toString(localItemId)});
        // Exactly one row must match; if the row was deleted, zero rows update and this returns
        // false.
        return result == 1;
    }
}
