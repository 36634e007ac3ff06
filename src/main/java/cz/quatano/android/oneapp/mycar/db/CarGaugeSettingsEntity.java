/*
 * Maps one row of the car_gauge_settings table, keyed by a VIN code, to a gauge type and a view
 * position, and copies it between a database cursor, ContentValues for writing, and a Parcel. Both
 * enum fields are held as their string values. The setters convert enums to strings and the
 * getters convert them back, so the cursor, ContentValues and Parcel paths all carry the stored
 * strings unchanged.
 */
package cz.quatano.android.oneapp.mycar.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.mycar.model.EGaugeType;
import cz.quatano.android.oneapp.mycar.model.EGaugeViewPosition;

public class CarGaugeSettingsEntity extends BaseEntry {

    public static final String TABLE_NAME = "car_gauge_settings";
    public static final String COLUMN_VIN_CODE = "vin_code";
    public static final String COLUMN_GAUGE_ID = "id_gauge";
    public static final String COLUMN_POSITION = "position";


    private static final String COMMA = ",";

    /**
     * Schema text run when the database is created. The column names must match the COLUMN_
     * constants used by the cursor constructor and fillContentValues, and all three data columns
     * are text.
     */
    public static final String TABLE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + "_id integer primary key autoincrement "
            + COMMA
            + COLUMN_VIN_CODE + " text"
            + COMMA
            + COLUMN_GAUGE_ID + " text"
            + COMMA
            + COLUMN_POSITION + " text"
            + ")";

    private String vinCode;
    private String gaugeId;
    private String position;

    public CarGaugeSettingsEntity() {
        //NOP
    }

    /**
     * Reads the row at the cursor's current position. The third argument of each call is the
     * default passed for that column: an empty string for the VIN and gauge, and LEFT's stored
     * value for the position.
     */
    public CarGaugeSettingsEntity(Cursor cursor) {
        super(cursor);
        vinCode = CursorUtils.getString(cursor, COLUMN_VIN_CODE, "");
        gaugeId = CursorUtils.getString(cursor, COLUMN_GAUGE_ID, "");
        position = CursorUtils.getString(cursor, COLUMN_POSITION, EGaugeViewPosition.LEFT.getValue());
    }

    public String getVinCode() {
        return vinCode;
    }

    public void setVinCode(String vinCode) {
        this.vinCode = vinCode;
    }

    @NonNull
    public EGaugeType getGaugeId() {
        // Converts the stored string back with EGaugeType.fromValue on every call; the enum itself
        // is never cached.
        return EGaugeType.fromValue(gaugeId);
    }

    public void setGaugeId(@NonNull EGaugeType gaugeId) {
        this.gaugeId = gaugeId.getValue();
    }

    public EGaugeViewPosition getPosition() {
        return EGaugeViewPosition.valueOf(position);
    }

    public void setPosition(EGaugeViewPosition position) {
        this.position = position.getValue();
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        values.put(COLUMN_VIN_CODE, vinCode);
        values.put(COLUMN_GAUGE_ID, gaugeId);
        values.put(COLUMN_POSITION, position);
    }

    @Override
    public String toString() {
        return "CarGaugeSettingsEntity{" +
                "vinCode=\'" + vinCode + '\'' +
                ", gaugeId=" + gaugeId +
                ", position=" + position +
                '}';
    }

    /**
     * Must read the same fields in the same order that writeToParcel writes them, base class data
     * first, or every later field is shifted.
     */
    protected CarGaugeSettingsEntity(Parcel in) {
        super(in);
        vinCode = in.readString();
        gaugeId = in.readString();
        position = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(vinCode);
        dest.writeString(gaugeId);
        dest.writeString(position);
    }

    public static final Parcelable.Creator<CarGaugeSettingsEntity> CREATOR = new Parcelable.Creator<CarGaugeSettingsEntity>() {
        @Override
        public CarGaugeSettingsEntity createFromParcel(Parcel in) {
            return new CarGaugeSettingsEntity(in);
        }

        @Override
        public CarGaugeSettingsEntity[] newArray(int size) {
            return new CarGaugeSettingsEntity[size];
        }
    };
}
