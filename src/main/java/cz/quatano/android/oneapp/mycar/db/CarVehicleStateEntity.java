/*
 * Maps one row of the car_vehicle_state table, holding a VIN code, a warning id, a dynamic value,
 * a remote id and a last update number, and copies it between a cursor, ContentValues and a
 * Parcel. The two numeric fields are boxed Longs, so null can pass through ContentValues and the
 * Parcel. The cursor and Parcel constructors must fill the same fields that fillContentValues and
 * writeToParcel write.
 */
package cz.quatano.android.oneapp.mycar.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

public class CarVehicleStateEntity extends BaseEntry {

    public static final String TABLE_NAME = "car_vehicle_state";
    public static final String COLUMN_VIN_CODE = "vin_code";
    public static final String COLUMN_WARN_ID = "warn_id";
    public static final String COLUMN_DYNAMIC_VALUE = "dynamic_value";
    public static final String COLUMN_REMOTE_ID = "remote_id";
    public static final String COLUMN_LAST_UPDATE = "last_update";

    private static final String COMMA = ",";

    /**
     * warn_id and last_update are integer columns and the other three are text, matching the Long
     * and String fields they are written from.
     */
    public static final String TABLE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + "_id integer primary key autoincrement "
            + COMMA
            + COLUMN_VIN_CODE + " text"
            + COMMA
            + COLUMN_WARN_ID +" integer"
            + COMMA
            + COLUMN_DYNAMIC_VALUE + " text"
            + COMMA
            + COLUMN_REMOTE_ID + " text"
            + COMMA
            + COLUMN_LAST_UPDATE +" integer"
            + ")";

    private String vinCode;
    private Long warnID;
    private String mDynamicValue;
    private String mRemoteId;
    private Long mLastUpdate;

    /**
     * The defaults passed to CursorUtils differ per column: an empty string for the VIN, null for
     * the warning id, dynamic value and remote id, and -1 for the last update.
     */
    public CarVehicleStateEntity(Cursor cursor) {
        super(cursor);
        vinCode = CursorUtils.getString(cursor, COLUMN_VIN_CODE, "");
        warnID = CursorUtils.getLong(cursor, COLUMN_WARN_ID, null);
        mDynamicValue = CursorUtils.getString(cursor, COLUMN_DYNAMIC_VALUE, null);
        mRemoteId = CursorUtils.getString(cursor, COLUMN_REMOTE_ID, null);
        mLastUpdate = CursorUtils.getLong(cursor, COLUMN_LAST_UPDATE, -1L);
    }

    public CarVehicleStateEntity() {
        //NOP
    }

    /**
     * ContentValues.put accepts null for both the String and Long overloads, so a field left unset
     * is written as SQL NULL.
     */
    @Override
    protected void fillContentValues(ContentValues values) {
        values.put(COLUMN_VIN_CODE, vinCode);
        values.put(COLUMN_WARN_ID, warnID);
        values.put(COLUMN_DYNAMIC_VALUE, mDynamicValue);
        values.put(COLUMN_REMOTE_ID, mRemoteId);
        values.put(COLUMN_LAST_UPDATE, mLastUpdate);
    }

    public String getVinCode() {
        return vinCode;
    }

    public void setVinCode(String vinCode) {
        this.vinCode = vinCode;
    }

    public Long getWarnID() {
        return warnID;
    }

    public void setWarnID(Long warnID) {
        this.warnID = warnID;
    }

    public String getDynamicValue() {
        return mDynamicValue;
    }

    public void setDynamicValue(String dynamicValue) {
        this.mDynamicValue = dynamicValue;
    }

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        this.mRemoteId = remoteId;
    }

    public Long getLastUpdate() {
        return mLastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.mLastUpdate = lastUpdate;
    }

    /**
     * No file descriptors are written into the Parcel, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Longs because it tags the value with its type and can carry
        // null; the constructor reverses it with readValue. The order of these writes must match
        // the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(vinCode);
        dest.writeValue(warnID);
        dest.writeString(mDynamicValue);
        dest.writeString(mRemoteId);
        dest.writeValue(mLastUpdate);
    }

    protected CarVehicleStateEntity(Parcel in) {
        super(in);
        vinCode = in.readString();
        warnID = (Long) in.readValue(Long.class.getClassLoader());
        mDynamicValue = in.readString();
        mRemoteId = in.readString();
        mLastUpdate = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<CarVehicleStateEntity> CREATOR = new Parcelable.Creator<CarVehicleStateEntity>() {
        @Override
        public CarVehicleStateEntity createFromParcel(Parcel in) {
            return new CarVehicleStateEntity(in);
        }

        @Override
        public CarVehicleStateEntity[] newArray(int size) {
            return new CarVehicleStateEntity[size];
        }
    };
}
