/*
 * Records which gauge type is chosen for a vehicle, stored as a VIN and a gauge id string in a
 * content-provider table. The gauge id is kept as its raw string and converted to and from
 * EGaugeType only in the accessors. Values can come from a cursor, the setters or a Parcel, and
 * they leave through fillContentValues or writeToParcel.
 */
package cz.quatano.android.oneapp.addon.drive.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.mycar.model.EGaugeType;

public class SportGaugeSettingsEntity extends BaseEntry implements Parcelable {

    /**
     * Entry table name
     */
    public static final String TABLE_NAME = "table_sport_gauge_settings";

    /**
     * Content URI with provider
     */
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse( String.format( "content://cz.quatano.addon.content.drive/%s", TABLE_NAME ) );

    @Column( "TEXT" )
    public static final String COLUMN_VIN_CODE = "vin_code";
    @Column( "TEXT" )
    public static final String COLUMN_GAUGE_ID = "id_gauge";

    //region Private variables
    private String vinCode;
    private String gaugeId;
    //endregion

    /**
     * Create new instance from cursor
     * @param cursor {@link Cursor} object
     */
    public SportGaugeSettingsEntity(Cursor cursor) {
        // A null cursor leaves both fields null. Missing columns get the default passed to
        // CursorUtils instead.
        if(cursor != null) {
            vinCode = CursorUtils.getString(cursor, COLUMN_VIN_CODE, "");
            gaugeId = CursorUtils.getString(cursor, COLUMN_GAUGE_ID, "");
        }
    }

    public SportGaugeSettingsEntity() {
    }

    public String getVinCode() {
        return vinCode;
    }

    public void setVinCode(String vinCode) {
        this.vinCode = vinCode;
    }

    /**
     * Converts the stored string on every call, so this returns a fresh lookup rather than a
     * cached enum.
     */
    public EGaugeType getGaugeId() {
        return EGaugeType.fromValue(gaugeId);
    }

    public void setGaugeId(EGaugeType gaugeId) {
        // Stores the enum's string value. A null argument throws NullPointerException here.
        this.gaugeId = gaugeId.getValue();
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        values.put(COLUMN_VIN_CODE, vinCode);
        values.put(COLUMN_GAUGE_ID, gaugeId);
    }

    @Override
    public String toString() {
        return "AutoGaugeSettingsEntity{" +
                "vinCode='" + vinCode + '\'' +
                ", gaugeId='" + gaugeId + '\'' +
                '}';
    }

    //region Parcelable methods

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base state is written first, then the VIN, then the gauge id. The Parcel constructor
        // reads them back in that same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.vinCode);
        dest.writeString(this.gaugeId);
    }

    protected SportGaugeSettingsEntity(Parcel in) {
        super(in);
        this.vinCode = in.readString();
        this.gaugeId = in.readString();
    }

    /**
     * Rebuilds entries through the protected Parcel constructor.
     */
    public static final Creator<SportGaugeSettingsEntity> CREATOR = new Creator<SportGaugeSettingsEntity>() {
        public SportGaugeSettingsEntity createFromParcel(Parcel source) {
            return new SportGaugeSettingsEntity(source);
        }

        public SportGaugeSettingsEntity[] newArray(int size) {
            return new SportGaugeSettingsEntity[size];
        }
    };

    //endregion

}
