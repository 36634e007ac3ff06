/*
 * Maps one row of a fuel-price content-provider table to a Java object and back, and carries the
 * same object between components as a Parcelable. Each column is a string constant annotated with
 * its SQLite type, and the table's URI is marked with @ContentUri, using ProviGen annotations. The
 * Cursor constructor reads a row into the public fields, and fillContentValues writes those fields
 * back under the same column names for inserts and updates. writeToParcel and the Parcel
 * constructor must stay in lockstep: every field is written and read in the same order. Most
 * values come in pairs, one for a primary tank or engine and one for a secondary.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;
import com.tjeannin.provigen.helper.TableBuilder;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

/**
 * Fields are boxed types, so a value that was never read can stay null instead of collapsing to
 * zero or false. Each field has a matching COL_ constant, and all three mappings (cursor,
 * ContentValues, parcel) must be updated together when a column is added.
 */
public class FuelPriceEntity extends BaseEntry {

    /**
     * Timestamp column stored as INTEGER; the cursor constructor falls back to 0L for it, unlike
     * the refill dates, which fall back to null.
     */
    @Column("INTEGER")
    public static final String COL_LAST_UPDATE = "last_update";

    @Column("TEXT")
    public static final String COL_VIN = "vin";

    /**
     * The field for this column is a Boolean, stored through ContentValues into an INTEGER column
     * and read back with CursorUtils.getBoolean, falling back to false.
     */
    @Column("INTEGER")
    public static final String COL_TANK_REFILL_PRIMARY = "tankRefillPrimary";

    @Column("REAL")
    public static final String COL_TANK_LEVEL_PRIMARY = "tankLevelPrimary";

    @Column("REAL")
    public static final String COL_TANK_LEVEl_PRIMARY_REFILL_BEFORE = "tankLevelPrimaryRefillBefore";

    @Column("REAL")
    public static final String COL_TANK_LEVEl_PRIMARY_REFILL_AFTER = "tankLevelPrimaryRefillAfter";

    @Column("INTEGER")
    public static final String COL_TANK_REFILL_SECONDARY = "tankRefillSecondary";

    @Column("REAL")
    public static final String COL_TANK_LEVEL_SECONDARY = "tankLevelSecondary";

    @Column("REAL")
    public static final String COL_TANK_LEVEL_SECONDARY_REFILL_BEFORE = "tankLevelSecondaryRefillBefore";

    @Column("REAL")
    public static final String COL_TANK_LEVEL_SECONDARY_REFILL_AFTER = "tankLevelSecondaryRefillAfter";

    @Column("REAL")
    public static final String COL_USER_FUEL_PRICE_PRIMARY = "userFuelPricePrimary";

    @Column("REAL")
    public static final String COL_USER_FUEL_PRICE_SECONDARY = "userFuelPriceSecondary";

    @Column("REAL")
    public static final String COL_FUEL_PRICE_PRIMARY = "fuelPricePrimary";

    @Column("REAL")
    public static final String COL_FUEL_PRICE_PRIMARY_BEFORE = "fuelPricePrimaryBefore";

    @Column("REAL")
    public static final String COL_FUEL_PRICE_SECONDARY = "fuelPriceSecondary";

    @Column("REAL")
    public static final String COL_FUEL_PRICE_SECONDARY_BEFORE = "fuelPriceSecondaryBefore";

    /**
     * Engine types are stored as the enum constant's name in TEXT, whereas the parcel form uses
     * the ordinal, so the two encodings are independent.
     */
    @Column("TEXT")
    public static final String COL_ENGINE_TYPE_PRIMARY = "engineTypePrimary";

    @Column("TEXT")
    public static final String COL_ENGINE_TYPE_SECONDARY = "engineTypeSecondary";

    @Column("INTEGER")
    public static final String COL_REFILL_DATE_PRIMARY = "refillDatePrimary";

    @Column("INTEGER")
    public static final String COL_REFILL_DATE_SECONDARY = "refillDateSecondary";

    @Column("REAL")
    public static final String COL_REFILL_GPS_LAT_PRIMARY = "refillGpsLatPrimary";

    @Column("REAL")
    public static final String COL_REFILL_GPS_LAT_SECONDARY = "refillGpsLatSecondary";

    @Column("REAL")
    public static final String COL_REFILL_GPS_LON_PRIMARY = "refillGpsLonPrimary";

    @Column("REAL")
    public static final String COL_REFILL_GPS_LON_SECONDARY = "refillGpsLonSecondary";

    /**
     * Both constraints apply to the vin column with SQLite's FAIL conflict resolution. An insert
     * whose vin duplicates an existing row, or whose vin is null, is rejected with an error
     * instead of creating a second row for the same vehicle.
     */
    public static void addConstraints(TableBuilder tableBuilder) {
        tableBuilder.addConstraint(COL_VIN, "UNIQUE", "FAIL");
        tableBuilder.addConstraint(COL_VIN, "NOT NULL", "FAIL");
    }

    /**
     * String.format only appends the fuelPrice path segment to the provider authority, so the URI
     * is a fixed constant computed once at class load.
     */
    @ContentUri
    public static final Uri CONTENT_URI =
            Uri.parse(String.format("content://cz.quatano.android.oneapp.lib.addon/%s", "fuelPrice"));

    /**
     * Parcelable factory; createFromParcel delegates to the protected Parcel constructor, so the
     * read order lives in one place.
     */
    public static final Parcelable.Creator<FuelPriceEntity> CREATOR =
            new Parcelable.Creator<FuelPriceEntity>() {
                @Override
                public FuelPriceEntity createFromParcel(Parcel source) {
                    return new FuelPriceEntity(source);
                }

                @Override
                public FuelPriceEntity[] newArray(int size) {
                    return new FuelPriceEntity[size];
                }
            };

    public String vin;
    public Double tankLevelPrimary;
    public Double tankLevelPrimaryBeforeRefill;
    public Double tankLevelPrimaryAfterRefill;
    public Boolean tankRefillPrimary;
    public Double tankLevelSecondary;
    public Double tankLevelSecondaryBeforeRefill;
    public Double tankLevelSecondaryAfterRefill;
    public Boolean tankRefillSecondary;
    public Double userFuelPricePrimary;
    public Double userFuelPriceSecondary;
    public Double fuelPricePrimary;
    public Double fuelPricePrimaryBefore;
    public Double fuelPriceSecondary;
    public Double fuelPriceSecondaryBefore;
    public EngineType engineTypePrimary;
    public EngineType engineTypeSecondary;
    public Long refillDatePrimary;
    public Long refillDateSecondary;
    public Double refillGpsLatPrimary;
    public Double refillGpsLatSecondary;
    public Double refillGpsLonPrimary;
    public Double refillGpsLonSecondary;
    public Long lastUpdate;

    /**
     * Reads the cursor's current row; the caller must have positioned it. With a null cursor, only
     * the base constructor runs and every field here stays null. The third argument to each
     * CursorUtils call is the fallback. The current tank levels and prices fall back to null,
     * while the before/after refill levels and the earlier prices fall back to 0.0.
     */
    public FuelPriceEntity(Cursor cursor) {
        super(cursor);

        if (cursor != null) {
            this.vin = CursorUtils.getString(cursor, COL_VIN, null);
            this.tankLevelPrimary = CursorUtils.getDouble(cursor, COL_TANK_LEVEL_PRIMARY, null);
            this.tankLevelPrimaryBeforeRefill =
                    CursorUtils.getDouble(cursor, COL_TANK_LEVEl_PRIMARY_REFILL_BEFORE, 0.0);
            this.tankLevelPrimaryAfterRefill =
                    CursorUtils.getDouble(cursor, COL_TANK_LEVEl_PRIMARY_REFILL_AFTER, 0.0);
            this.tankRefillPrimary = CursorUtils.getBoolean(cursor, COL_TANK_REFILL_PRIMARY, false);
            this.tankLevelSecondary = CursorUtils.getDouble(cursor, COL_TANK_LEVEL_SECONDARY, null);
            this.tankLevelSecondaryBeforeRefill =
                    CursorUtils.getDouble(cursor, COL_TANK_LEVEL_SECONDARY_REFILL_BEFORE, 0.0);
            this.tankLevelSecondaryAfterRefill =
                    CursorUtils.getDouble(cursor, COL_TANK_LEVEL_SECONDARY_REFILL_AFTER, 0.0);
            this.tankRefillSecondary = CursorUtils.getBoolean(cursor, COL_TANK_REFILL_SECONDARY, false);
            this.userFuelPricePrimary = CursorUtils.getDouble(cursor, COL_USER_FUEL_PRICE_PRIMARY, null);
            this.userFuelPriceSecondary = CursorUtils.getDouble(cursor, COL_USER_FUEL_PRICE_SECONDARY, null);
            this.fuelPricePrimary = CursorUtils.getDouble(cursor, COL_FUEL_PRICE_PRIMARY, null);
            this.fuelPricePrimaryBefore = CursorUtils.getDouble(cursor, COL_FUEL_PRICE_PRIMARY_BEFORE, 0.0);
            this.fuelPriceSecondary = CursorUtils.getDouble(cursor, COL_FUEL_PRICE_SECONDARY, null);
            this.fuelPriceSecondaryBefore = CursorUtils.getDouble(cursor, COL_FUEL_PRICE_SECONDARY_BEFORE, 0.0);
            // valueOf throws for any text that is not an EngineType constant name, for example a
            // misspelled stored value. The catch turns that into unknown, so a bad stored string
            // never aborts loading the row.
            try {
                this.engineTypePrimary =
                        EngineType.valueOf(CursorUtils.getString(cursor, COL_ENGINE_TYPE_PRIMARY, EngineType.unknown.name()));
            } catch (Exception ex) {
                this.engineTypePrimary = EngineType.unknown;
            }
            // Same fallback for the secondary engine. A row with no secondary engine stored reads
            // back as unknown, not null.
            try {
                this.engineTypeSecondary =
                        EngineType.valueOf(CursorUtils.getString(cursor, COL_ENGINE_TYPE_SECONDARY, EngineType.unknown.name()));
            } catch (Exception ex) {
                this.engineTypeSecondary = EngineType.unknown;
            }

            // Refill time and position stay null when absent, so callers can tell "no refill
            // recorded" from a real zero value.
            this.refillDatePrimary = CursorUtils.getLong(cursor, COL_REFILL_DATE_PRIMARY, null);
            this.refillDateSecondary = CursorUtils.getLong(cursor, COL_REFILL_DATE_SECONDARY, null);
            this.refillGpsLatPrimary = CursorUtils.getDouble(cursor, COL_REFILL_GPS_LAT_PRIMARY, null);
            this.refillGpsLatSecondary = CursorUtils.getDouble(cursor, COL_REFILL_GPS_LAT_SECONDARY, null);
            this.refillGpsLonPrimary = CursorUtils.getDouble(cursor, COL_REFILL_GPS_LON_PRIMARY, null);
            this.refillGpsLonSecondary = CursorUtils.getDouble(cursor, COL_REFILL_GPS_LON_SECONDARY, null);

            this.lastUpdate = CursorUtils.getLong(cursor, COL_LAST_UPDATE, 0L);
        }
    }

    /**
     * Puts every mapped column into the values used for insert or update. Null boxed fields are
     * put as SQL NULL.
     */
    @Override
    protected void fillContentValues(ContentValues values) {
        values.put(COL_VIN, this.vin);
        values.put(COL_TANK_LEVEL_PRIMARY, this.tankLevelPrimary);
        values.put(COL_TANK_LEVEl_PRIMARY_REFILL_BEFORE, this.tankLevelPrimaryBeforeRefill);
        values.put(COL_TANK_LEVEl_PRIMARY_REFILL_AFTER, this.tankLevelPrimaryAfterRefill);
        values.put(COL_TANK_REFILL_PRIMARY, this.tankRefillPrimary);
        values.put(COL_TANK_LEVEL_SECONDARY, this.tankLevelSecondary);
        values.put(COL_TANK_LEVEL_SECONDARY_REFILL_BEFORE, this.tankLevelSecondaryBeforeRefill);
        values.put(COL_TANK_LEVEL_SECONDARY_REFILL_AFTER, this.tankLevelSecondaryAfterRefill);
        values.put(COL_TANK_REFILL_SECONDARY, this.tankRefillSecondary);
        values.put(COL_USER_FUEL_PRICE_PRIMARY, this.userFuelPricePrimary);
        values.put(COL_USER_FUEL_PRICE_SECONDARY, this.userFuelPriceSecondary);
        values.put(COL_FUEL_PRICE_PRIMARY, this.fuelPricePrimary);
        values.put(COL_FUEL_PRICE_PRIMARY_BEFORE, this.fuelPricePrimaryBefore);
        values.put(COL_FUEL_PRICE_SECONDARY, this.fuelPriceSecondary);
        values.put(COL_FUEL_PRICE_SECONDARY_BEFORE, this.fuelPriceSecondaryBefore);
        // A null engine type is written as unknown's name. Rows saved through this method
        // therefore never hold NULL here, and the cursor constructor reads them back as unknown
        // rather than null.
        values.put(COL_ENGINE_TYPE_PRIMARY, (this.engineTypePrimary != null) ? this.engineTypePrimary.name() : EngineType.unknown.name());
        values.put(COL_ENGINE_TYPE_SECONDARY, (this.engineTypeSecondary != null) ? this.engineTypeSecondary.name() : EngineType.unknown.name());
        values.put(COL_REFILL_DATE_PRIMARY, this.refillDatePrimary);
        values.put(COL_REFILL_DATE_SECONDARY, this.refillDateSecondary);
        values.put(COL_REFILL_GPS_LAT_PRIMARY, this.refillGpsLatPrimary);
        values.put(COL_REFILL_GPS_LAT_SECONDARY, this.refillGpsLatSecondary);
        values.put(COL_REFILL_GPS_LON_PRIMARY, this.refillGpsLonPrimary);
        values.put(COL_REFILL_GPS_LON_SECONDARY, this.refillGpsLonSecondary);


        // Written last, but ContentValues is keyed by column name, so the order of the puts has no
        // effect.
        values.put(COL_LAST_UPDATE, this.lastUpdate);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Calls the base class first, then writes fields in exactly the order the Parcel constructor
     * reads them; moving one line here without the matching read shifts every later field.
     * writeValue records a type tag with each value, which lets null Doubles, Booleans and Longs
     * survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.vin);
        dest.writeValue(this.tankLevelPrimary);
        dest.writeValue(this.tankLevelPrimaryBeforeRefill);
        dest.writeValue(this.tankLevelPrimaryAfterRefill);
        dest.writeValue(this.tankRefillPrimary);
        dest.writeValue(this.tankLevelSecondary);
        dest.writeValue(this.tankLevelSecondaryBeforeRefill);
        dest.writeValue(this.tankLevelSecondaryAfterRefill);
        dest.writeValue(this.tankRefillSecondary);
        dest.writeValue(this.userFuelPricePrimary);
        dest.writeValue(this.userFuelPriceSecondary);
        dest.writeValue(this.fuelPricePrimary);
        dest.writeValue(this.fuelPricePrimaryBefore);
        dest.writeValue(this.fuelPriceSecondary);
        dest.writeValue(this.fuelPriceSecondaryBefore);
        // Enums are parceled as their ordinal, with -1 standing for null. Unlike the database
        // path, a null engine type stays null after unparceling. Reordering EngineType constants
        // changes which constant a parceled ordinal decodes to.
        dest.writeInt(this.engineTypePrimary == null ? -1 : this.engineTypePrimary.ordinal());
        dest.writeInt(this.engineTypeSecondary == null ? -1 : this.engineTypeSecondary.ordinal());
        dest.writeValue(this.refillDatePrimary);
        dest.writeValue(this.refillDateSecondary);
        dest.writeValue(this.refillGpsLatPrimary);
        dest.writeValue(this.refillGpsLatSecondary);
        dest.writeValue(this.refillGpsLonPrimary);
        dest.writeValue(this.refillGpsLonSecondary);
        dest.writeValue(this.lastUpdate);
        // The entity id is appended after all other fields; the Parcel constructor reads it back
        // as its final step.
        dest.writeValue(this.mId);
    }

    /**
     * Mirror of writeToParcel. The base class reads its part first, then each field is read in the
     * same sequence it was written. The casts rely on writeValue having stored a value of that
     * exact boxed type, or null.
     */
    protected FuelPriceEntity(Parcel in) {
        super(in);
        this.vin = in.readString();
        this.tankLevelPrimary = (Double) in.readValue(Double.class.getClassLoader());
        this.tankLevelPrimaryBeforeRefill = (Double) in.readValue(Double.class.getClassLoader());
        this.tankLevelPrimaryAfterRefill = (Double) in.readValue(Double.class.getClassLoader());
        this.tankRefillPrimary = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.tankLevelSecondary = (Double) in.readValue(Double.class.getClassLoader());
        this.tankLevelSecondaryBeforeRefill = (Double) in.readValue(Double.class.getClassLoader());
        this.tankLevelSecondaryAfterRefill = (Double) in.readValue(Double.class.getClassLoader());
        this.tankRefillSecondary = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.userFuelPricePrimary = (Double) in.readValue(Double.class.getClassLoader());
        this.userFuelPriceSecondary = (Double) in.readValue(Double.class.getClassLoader());
        this.fuelPricePrimary = (Double) in.readValue(Double.class.getClassLoader());
        this.fuelPricePrimaryBefore = (Double) in.readValue(Double.class.getClassLoader());
        this.fuelPriceSecondary = (Double) in.readValue(Double.class.getClassLoader());
        this.fuelPriceSecondaryBefore = (Double) in.readValue(Double.class.getClassLoader());
        // A value of -1 becomes null; any other value indexes EngineType.values(), so it must be a
        // valid ordinal of the same enum the writer used.
        int engineTypePrimaryTmp = in.readInt();
        this.engineTypePrimary = engineTypePrimaryTmp == -1 ? null : EngineType.values()[engineTypePrimaryTmp];
        int engineTypeSecondaryTmp = in.readInt();
        this.engineTypeSecondary = engineTypeSecondaryTmp == -1 ? null : EngineType.values()[engineTypeSecondaryTmp];
        this.refillDatePrimary = (Long) in.readValue(Long.class.getClassLoader());
        this.refillDateSecondary = (Long) in.readValue(Long.class.getClassLoader());
        this.refillGpsLatPrimary = (Double) in.readValue(Double.class.getClassLoader());
        this.refillGpsLatSecondary = (Double) in.readValue(Double.class.getClassLoader());
        this.refillGpsLonPrimary = (Double) in.readValue(Double.class.getClassLoader());
        this.refillGpsLonSecondary = (Double) in.readValue(Double.class.getClassLoader());
        this.lastUpdate = (Long) in.readValue(Long.class.getClassLoader());
        // Read last to match the final writeValue in writeToParcel.
        this.mId = (Long) in.readValue(Long.class.getClassLoader());
    }

}
