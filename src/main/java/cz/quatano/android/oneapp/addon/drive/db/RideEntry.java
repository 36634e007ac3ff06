/*
 * Maps one row of the ride table to a mutable Java object and back again, using ProviGen
 * annotations for the table's content URI and column constants. A row comes in through the Cursor
 * constructor, which copies each named column into a public field with a fallback value. The entry
 * goes back to the provider either whole, through fillContentValues, or partly, through
 * toEditContentValues. A Parcel round trip moves the entry between Android components, and
 * writeToParcel and the Parcel constructor must stay in the same field order. The photo list and
 * the car travel only through the Parcel and are never written to a column; the car decides the
 * consumption units.
 */
package cz.quatano.android.oneapp.addon.drive.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * One ride. Each public COLUMN_ or COL_ constant below is the exact column name used by the Cursor
 * constructor, fillContentValues and toEditContentValues. Renaming the string value therefore
 * changes which column all three read and write, while renaming only the Java constant changes
 * nothing in the schema.
 */
public class RideEntry extends BaseEntry implements Parcelable {

    public static final String TABLE_NAME = "table_ride";
    /**
     * Field default for start and end time before any value is assigned. The Cursor constructor
     * does not use it as a fallback: it passes 0L instead. getEndTime treats both -1 and 0 as no
     * end time.
     */
    public static final long INITIAL_VALUE = -1;
    /**
     * Selection string for rides to list: the distance must be at least 100 and both visibility
     * flags must be NULL or 1. For example, a row with distance 99.9 is excluded, and so is a row
     * with is_visible = 0, while a row with logbookVisible NULL passes. The column names are
     * written out literally here, so they must be kept in step with COLUMN_TOTAL_DISTANCE,
     * COLUMN_IS_VISIBLE and COL_LOGBOOK_VISIBLE by hand.
     */
    public static final String WHERE_NOT_DELETED = "((total_distance >= 100) AND (is_visible IS NULL OR is_visible = 1) AND (logbookVisible IS NULL OR logbookVisible = 1))";

    /**
     * Built from TABLE_NAME, so changing the table name also changes the URI path used to reach
     * these rows.
     */
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://cz.quatano.addon.content.drive/%s", TABLE_NAME));

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_START_TIME = "start_time";

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_END_TIME = "end_time";

    @Column(Column.Type.REAL)
    public static final String COLUMN_TOTAL_DISTANCE = "total_distance";

    /**
     * The column string contains "short" while the field it fills is mAvrgConsumptionPrimary.
     * Queries must use the string as it stands.
     */
    @Column(Column.Type.REAL)
    public static final String COLUMN_AVRG_SHORT_CONSUMPTION_PRIMARY = "avrg_short_con_pri";

    @Column(Column.Type.REAL)
    public static final String COLUMN_AVRG_SHORT_CONSUMPTION_SECONDARY = "avrg_short_con_sec";

    @Column(Column.Type.REAL)
    public static final String COLUMN_AVRG_ECO_HMI = "avrg_eco_hmi";

    @Column(Column.Type.REAL)
    public static final String COLUMN_AVRG_VEHICLE_SPEED = "avrg_vehicle_speed";

    @Column(Column.Type.REAL)
    public static final String COLUMN_MAX_VEHICLE_SPEED = "max_vehicle_speed";

    /**
     * Each *_TIME column pairs with the maximum declared just above it. It is held in a nullable
     * Long, so a missing time stays null instead of 0.
     */
    @Column(Column.Type.INTEGER)
    public static final String COLUMN_MAX_VEHICLE_SPEED_TIME = "max_vehicle_speed_time";

    @Column(Column.Type.REAL)
    public static final String COLUMN_AVRG_ENGINE_SPEED = "avrg_engine_speed";

    @Column(Column.Type.REAL)
    public static final String COLUMN_AVRG_RIGHT_G = "avg_right_g";

    @Column(Column.Type.REAL)
    public static final String COLUMN_AVRG_LEFT_G = "avg_left_g";

    @Column(Column.Type.REAL)
    public static final String COLUMN_MAX_ENGINE_SPEED = "max_engine_speed";

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_MAX_ENGINE_SPEED_TIME = "max_engine_speed_time";

    @Column(Column.Type.REAL)
    public static final String COLUMN_MAX_LEFT_ACCELERATION = "max_left_acceleration";

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_MAX_LEFT_ACCELERATION_TIME = "max_left_acceleration_time";

    @Column(Column.Type.REAL)
    public static final String COLUMN_MAX_RIGHT_ACCELERATION = "max_right_acceleration";

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_MAX_RIGHT_ACCELERATION_TIME = "max_right_acceleration_time";

    @Column(Column.Type.REAL)
    public static final String COLUMN_MAX_FRONT_ACCELERATION = "max_front_acceleration";

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_MAX_FRONT_ACCELERATION_TIME = "max_front_acceleration_time";

    @Column(Column.Type.REAL)
    public static final String COLUMN_MAX_REAR_ACCELERATION = "max_rear_acceleration";

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_MAX_REAR_ACCELERATION_TIME = "max_rear_acceleration_time";

    @Column(Column.Type.REAL)
    public static final String COLUMN_MAX_CONSUMPTION_PRIMARY = "max_consumption_primary";

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_MAX_CONSUMPTION_PRIMARY_TIME = "max_consumption_primary_time";

    @Column(Column.Type.TEXT)
    public static final String COLUMN_VIN = "vin";

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_IS_MIB_RIDE = "is_mib_ride";

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_IS_VISIBLE = "is_visible";

    /**
     * The stored column name is "max_horse_power", not the constant's name, and its average
     * counterpart is "avrg_horse_power".
     */
    @Column(Column.Type.REAL)
    public static final String COLUMN_MAX_OUTPUT_POWER = "max_horse_power";

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_MAX_OUTPUT_POWER_TIME = "max_horse_power_time";

    @Column(Column.Type.REAL)
    public static final String COLUMN_AVRG_OUTPUT_POWER = "avrg_horse_power";

    @Column(Column.Type.REAL)
    public static final String COLUMN_DRIVE_COST_PRIMARY = "drive_cost_primary";

    @Column(Column.Type.REAL)
    public static final String COLUMN_DRIVE_COST_SECONDARY = "drive_cost_secondary";

    @Column(Column.Type.REAL)
    public static final String COLUMN_DRIVE_TIME = "drive_time";

    @Column(Column.Type.TEXT)
    public static final String COLUMN_REMOTE_ID = "remote_id";

    @Column(Column.Type.INTEGER)
    public static final String COLUMN_LAST_UPDATE = "last_update";

    @Column(Column.Type.REAL)
    public static final String COL_START_LOCATION_LON = "start_location_lon";

    @Column(Column.Type.REAL)
    public static final String COL_START_LOCATION_LAT = "start_location_lat";

    @Column(Column.Type.REAL)
    public static final String COL_END_LOCATION_LON = "end_location_lon";

    @Column(Column.Type.REAL)
    public static final String COL_END_LOCATION_LAT = "end_location_lat";

    @Column(Column.Type.REAL)
    public static final String COL_ODOMETER_START = "odometer_start";

    @Column(Column.Type.REAL)
    public static final String COL_ODOMETER_END = "odometer_end";

    @Column(Column.Type.REAL)
    public static final String COL_TEMPERATURE = "temperature";

    @Column(Column.Type.INTEGER)
    public static final String COL_ICY_ROAD = "icy_road";

    @Column(Column.Type.REAL)
    public static final String COL_ROAD_TAX = "road_tax";

    @Column(Column.Type.TEXT)
    public static final String COL_ROAD_TAX_COMMENT = "road_tax_comment";

    /**
     * The free-text ride comment is stored in the column named "photos". The photo URIs in mPhotos
     * are not written to this column or to any other.
     */
    @Column(Column.Type.TEXT)
    public static final String COL_COMMENT = "photos";

    /**
     * Camel-case column name, referenced literally inside WHERE_NOT_DELETED.
     */
    @Column(Column.Type.INTEGER)
    public static final String COL_LOGBOOK_VISIBLE = "logbookVisible";

    @Column(Column.Type.INTEGER)
    public static final String COL_BUSINESS_RIDE = "business_ride";

    @Column(Column.Type.INTEGER)
    public static final String COL_DEFAULT_BUSINESS_RIDE = "default_business_ride";

    @Column(Column.Type.TEXT)
    public static final String COL_START_LOCATION = "start_location";

    @Column(Column.Type.TEXT)
    public static final String COL_END_LOCATION= "end_location";

    /**
     * Stays -1 only when the Cursor constructor gets a null cursor, or when a setter has not been
     * called on a fresh object.
     */
    public long mEndTime = INITIAL_VALUE;
    public long mStartTime = INITIAL_VALUE;
    public double mTotalDistance;
    /**
     * Boxed so that a Parcel can carry null. The getters turn null into 0.0, and fillContentValues
     * writes null as SQL NULL.
     */
    public Double mAvrgConsumptionPrimary;
    public Double mAvrgConsumptionSecondary;
    public double mAvrgEcoHMI;
    public double mAvrgVehicleSpeed;
    public double mMaxVehicleSpeed;
    public Long mMaxVehicleSpeedTime;
    public double mAvrgEngineSpeed;
    public double mAvgRightG;
    public double mAvgLeftG;
    public double mMaxEngineSpeed;
    public Long mMaxEngineSpeedTime;
    public double mMaxLeftAcceleration;
    public Long mMaxLeftAccelerationTime;
    public double mMaxRightAcceleration;
    public Long mMaxRightAccelerationTime;
    public double mMaxFrontAcceleration;
    public Long mMaxFrontAccelerationTime;
    public double mMaxRearAcceleration;
    public Long mMaxRearAccelerationTime;
    public double mMaxOutputPower;
    public Long mMaxOutputPowerTime;
    public double mMaxConsumption;
    public Long mMaxConsumptionTime;
    /**
     * Both flags are stored as explicit 1/0 integers in fillContentValues and as single bytes in
     * the Parcel.
     */
    public boolean mIsMIBRide;
    public boolean mIsVisible;
    public String mVin;
    public double mAvgOutputPower;
    public long mDriveTime;
    public double mDriveCostPrimary;
    public double mDriveCostSecondary;
    public String mRemoteId;
    public long mLastUpdate;
    public double mStartLocationLat;
    public double mStartLocationLon;
    public double mEndLocationLon;
    public double mEndLocationLat;
    public double mOdometerStart;
    public double mOdometerEnd;
    public double mTemperature;
    public boolean mIcyRoad;
    /**
     * null means no road tax was entered; the Cursor constructor keeps it null when the column
     * gives nothing. Only a value above 0 counts toward isEdited.
     */
    public Double mRoadTax;
    public String mRoadTaxComment;
    /**
     * Comes back as "" rather than null from the Cursor constructor, which keeps the isEmpty check
     * in isEdited straightforward.
     */
    public String mComment;
    /**
     * Defaults to true when loaded from a cursor, matching WHERE_NOT_DELETED, which treats NULL as
     * visible. On an object built from a null cursor it keeps Java's default of false.
     */
    public boolean mLogbookVisible;
    /**
     * mBusinessRide and mDefaultBusinessRide are compared in isEdited: the ride counts as edited
     * once they differ.
     */
    public boolean mBusinessRide = false;
    public boolean mDefaultBusinessRide = false;
    public String mStartLocation;
    public String mEndLocation;

    /**
     * Travels only through the Parcel; fillContentValues does not write it.
     */
    private ArrayList<Uri> mPhotos;
    /**
     * Travels only through the Parcel and is not persisted with the ride. It supplies the engine
     * types for getConsumptionUnitPrimary and getConsumptionUnitSecondary.
     */
    private CarEntity mCar;

    /**
     * Lets BaseEntry read its part of the row first, then copies every ride column by name,
     * passing CursorUtils a fallback for each one. With a null cursor nothing is read, so the
     * field initializers remain: -1 times, false booleans, zero numbers and null references.
     */
    public RideEntry(Cursor cursor) {
        super(cursor);

        if (cursor != null) {
            // The fallback here is 0L, not INITIAL_VALUE. A missing end time therefore becomes 0,
            // which getEndTime also reports as null.
            mEndTime = CursorUtils.getLong(cursor, COLUMN_END_TIME, 0L);
            mStartTime = CursorUtils.getLong(cursor, COLUMN_START_TIME, 0L);
            mTotalDistance = CursorUtils.getDouble(cursor, COLUMN_TOTAL_DISTANCE, 0.0);
            mAvrgConsumptionPrimary = CursorUtils.getDouble(cursor, COLUMN_AVRG_SHORT_CONSUMPTION_PRIMARY, 0.0);
            mAvrgConsumptionSecondary = CursorUtils.getDouble(cursor, COLUMN_AVRG_SHORT_CONSUMPTION_SECONDARY, 0.0);
            mAvrgEcoHMI = CursorUtils.getDouble(cursor, COLUMN_AVRG_ECO_HMI, 0.0);
            mAvrgVehicleSpeed = CursorUtils.getDouble(cursor, COLUMN_AVRG_VEHICLE_SPEED, 0.0);
            mMaxVehicleSpeed = CursorUtils.getDouble(cursor, COLUMN_MAX_VEHICLE_SPEED, 0.0);
            // The fallback is null so that an absent peak timestamp stays distinguishable from
            // time 0.
            mMaxVehicleSpeedTime = CursorUtils.getLong(cursor, COLUMN_MAX_VEHICLE_SPEED_TIME, null);
            mAvrgEngineSpeed = CursorUtils.getDouble(cursor, COLUMN_AVRG_ENGINE_SPEED, 0.0);
            mAvgRightG = CursorUtils.getDouble(cursor, COLUMN_AVRG_RIGHT_G, 0.0);
            mAvgLeftG = CursorUtils.getDouble(cursor, COLUMN_AVRG_LEFT_G, 0.0);
            mMaxEngineSpeed = CursorUtils.getDouble(cursor, COLUMN_MAX_ENGINE_SPEED, 0.0);
            mMaxEngineSpeedTime = CursorUtils.getLong(cursor, COLUMN_MAX_ENGINE_SPEED_TIME, null);
            mMaxLeftAcceleration = CursorUtils.getDouble(cursor, COLUMN_MAX_LEFT_ACCELERATION, 0.0);
            mMaxLeftAccelerationTime = CursorUtils.getLong(cursor, COLUMN_MAX_LEFT_ACCELERATION_TIME, null);
            mMaxRightAcceleration = CursorUtils.getDouble(cursor, COLUMN_MAX_RIGHT_ACCELERATION, 0.0);
            mMaxRightAccelerationTime = CursorUtils.getLong(cursor, COLUMN_MAX_RIGHT_ACCELERATION_TIME, null);
            mMaxFrontAcceleration = CursorUtils.getDouble(cursor, COLUMN_MAX_FRONT_ACCELERATION, 0.0);
            mMaxFrontAccelerationTime = CursorUtils.getLong(cursor, COLUMN_MAX_FRONT_ACCELERATION_TIME, null);
            mMaxRearAcceleration = CursorUtils.getDouble(cursor, COLUMN_MAX_REAR_ACCELERATION, 0.0);
            mMaxRearAccelerationTime = CursorUtils.getLong(cursor, COLUMN_MAX_REAR_ACCELERATION_TIME, null);
            mMaxOutputPower = CursorUtils.getDouble(cursor, COLUMN_MAX_OUTPUT_POWER, 0.0);
            mMaxOutputPowerTime = CursorUtils.getLong(cursor, COLUMN_MAX_OUTPUT_POWER_TIME, null);
            mMaxConsumption = CursorUtils.getDouble(cursor, COLUMN_MAX_CONSUMPTION_PRIMARY, 0.0);
            mMaxConsumptionTime = CursorUtils.getLong(cursor, COLUMN_MAX_CONSUMPTION_PRIMARY_TIME, null);
            mIsMIBRide = CursorUtils.getBoolean(cursor, COLUMN_IS_MIB_RIDE, false);
            mIsVisible = CursorUtils.getBoolean(cursor, COLUMN_IS_VISIBLE, false);
            mVin = CursorUtils.getString(cursor, COLUMN_VIN, null);
            // Reads the standard Android row id column "_id" into mId, with 0 as the fallback.
            mId = CursorUtils.getLong(cursor, "_id", 0L);
            mAvgOutputPower = CursorUtils.getDouble(cursor, COLUMN_AVRG_OUTPUT_POWER, 0.0);
            mDriveTime = CursorUtils.getLong(cursor, COLUMN_DRIVE_TIME, 0L);
            mDriveCostPrimary = CursorUtils.getDouble(cursor, COLUMN_DRIVE_COST_PRIMARY, 0.0);
            mDriveCostSecondary = CursorUtils.getDouble(cursor, COLUMN_DRIVE_COST_SECONDARY, 0.0);
            mRemoteId = CursorUtils.getString(cursor, COLUMN_REMOTE_ID, null);
            mLastUpdate = CursorUtils.getLong(cursor, COLUMN_LAST_UPDATE, 0L);
            mStartLocationLat = CursorUtils.getDouble(cursor, COL_START_LOCATION_LAT, 0.0);
            mStartLocationLon = CursorUtils.getDouble(cursor, COL_START_LOCATION_LON, 0.0);
            mEndLocationLon = CursorUtils.getDouble(cursor, COL_END_LOCATION_LON, 0.0);
            mEndLocationLat = CursorUtils.getDouble(cursor, COL_END_LOCATION_LAT, 0.0);
            mOdometerStart = CursorUtils.getDouble(cursor, COL_ODOMETER_START, 0.0);
            mOdometerEnd = CursorUtils.getDouble(cursor, COL_ODOMETER_END, 0.0);
            mTemperature = CursorUtils.getDouble(cursor, COL_TEMPERATURE, 0.0);
            // Uses a custom reader instead of getBoolean, so any nonzero integer counts as true.
            // For example, a stored value of 2 gives true and 0 gives false; false is the
            // fallback.
            mIcyRoad = CursorUtils.getValue(cursor, COL_ICY_ROAD, false, new CursorUtils.ReadCursorValue<Boolean>() {
                @Override
                public Boolean readValue(Cursor cursor, int index) {
                    return cursor.getInt(index) != 0;
                }
            });
            // A null fallback keeps "no road tax" apart from a stored 0.0.
            mRoadTax = CursorUtils.getDouble(cursor, COL_ROAD_TAX, null);
            mRoadTaxComment = CursorUtils.getString(cursor, COL_ROAD_TAX_COMMENT, null);
            mComment = CursorUtils.getString(cursor, COL_COMMENT, "");
            mBusinessRide = CursorUtils.getBoolean(cursor, COL_BUSINESS_RIDE, false);
            mDefaultBusinessRide = CursorUtils.getBoolean(cursor, COL_DEFAULT_BUSINESS_RIDE, false);
            // A true fallback, so a row whose logbookVisible is missing is treated as visible.
            mLogbookVisible = CursorUtils.getBoolean(cursor, COL_LOGBOOK_VISIBLE, true);
            mStartLocation = CursorUtils.getString(cursor, COL_START_LOCATION, null);
            mEndLocation = CursorUtils.getString(cursor, COL_END_LOCATION, null);
        }
    }

    /**
     * Gets the logbook folder in the external cache directory, creating it if needed.
     * Returns null if the folder could not be created.
     */
    @Nullable
    public static File getLogbookFolder(AddonApplication application) {
        // The folder is a "logbook" subfolder of the application's external cache directory.
        File logbookFolder = new File(application.getExternalCacheDir(), "logbook");

        // Checking exists first means an existing folder is returned without calling mkdirs. The
        // method returns null only when the folder is absent and mkdirs reports failure; in that
        // case the path is passed to onError.
        if (!logbookFolder.exists() && !logbookFolder.mkdirs()) {
            application.onError(null, "Could not create logbook folder on path %s", logbookFolder.getAbsolutePath());
            return null;
        }

        return logbookFolder;
    }

    /**
     * Writes every persisted ride column, including null boxed values as SQL NULL. mPhotos and
     * mCar are left out, and no "_id" is put here. The is_mib_ride and is_visible flags are
     * converted to 1/0 explicitly, while the other booleans go through the Boolean overload of
     * put.
     */
    @Override
    protected void fillContentValues(ContentValues values) {
        values.put(COLUMN_START_TIME, mStartTime);
        values.put(COLUMN_END_TIME, mEndTime);
        values.put(COLUMN_TOTAL_DISTANCE, mTotalDistance);
        values.put(COLUMN_AVRG_SHORT_CONSUMPTION_PRIMARY, mAvrgConsumptionPrimary);
        values.put(COLUMN_AVRG_SHORT_CONSUMPTION_SECONDARY, mAvrgConsumptionSecondary);
        values.put(COLUMN_AVRG_ECO_HMI, mAvrgEcoHMI);
        values.put(COLUMN_AVRG_RIGHT_G, mAvgRightG);
        values.put(COLUMN_AVRG_LEFT_G, mAvgLeftG);
        values.put(COLUMN_MAX_VEHICLE_SPEED, mMaxVehicleSpeed);
        values.put(COLUMN_MAX_VEHICLE_SPEED_TIME, mMaxVehicleSpeedTime);
        values.put(COLUMN_AVRG_VEHICLE_SPEED, mAvrgVehicleSpeed);
        values.put(COLUMN_MAX_ENGINE_SPEED, mMaxEngineSpeed);
        values.put(COLUMN_MAX_ENGINE_SPEED_TIME, mMaxEngineSpeedTime);
        values.put(COLUMN_AVRG_ENGINE_SPEED, mAvrgEngineSpeed);
        values.put(COLUMN_MAX_LEFT_ACCELERATION, mMaxLeftAcceleration);
        values.put(COLUMN_MAX_LEFT_ACCELERATION_TIME, mMaxLeftAccelerationTime);
        values.put(COLUMN_MAX_RIGHT_ACCELERATION, mMaxRightAcceleration);
        values.put(COLUMN_MAX_RIGHT_ACCELERATION_TIME, mMaxRightAccelerationTime);
        values.put(COLUMN_MAX_FRONT_ACCELERATION, mMaxFrontAcceleration);
        values.put(COLUMN_MAX_FRONT_ACCELERATION_TIME, mMaxFrontAccelerationTime);
        values.put(COLUMN_MAX_REAR_ACCELERATION, mMaxRearAcceleration);
        values.put(COLUMN_MAX_REAR_ACCELERATION_TIME, mMaxRearAccelerationTime);
        values.put(COLUMN_MAX_OUTPUT_POWER, mMaxOutputPower);
        values.put(COLUMN_MAX_OUTPUT_POWER_TIME, mMaxOutputPowerTime);
        values.put(COLUMN_MAX_CONSUMPTION_PRIMARY, mMaxConsumption);
        values.put(COLUMN_MAX_CONSUMPTION_PRIMARY_TIME, mMaxConsumptionTime);
        values.put(COLUMN_VIN, mVin);
        values.put(COLUMN_AVRG_OUTPUT_POWER, mAvgOutputPower);
        values.put(COLUMN_DRIVE_TIME, mDriveTime);
        values.put(COLUMN_DRIVE_COST_PRIMARY, mDriveCostPrimary);
        values.put(COLUMN_DRIVE_COST_SECONDARY, mDriveCostSecondary);
        values.put(COLUMN_IS_MIB_RIDE, mIsMIBRide ? 1 : 0);
        values.put(COLUMN_IS_VISIBLE, mIsVisible ? 1 : 0);
        values.put(COLUMN_REMOTE_ID, mRemoteId);
        values.put(COLUMN_LAST_UPDATE, mLastUpdate);
        values.put(COL_START_LOCATION_LAT, mStartLocationLat);
        values.put(COL_START_LOCATION_LON, mStartLocationLon);
        values.put(COL_END_LOCATION_LAT, mEndLocationLat);
        values.put(COL_END_LOCATION_LON, mEndLocationLon);
        values.put(COL_ODOMETER_START, mOdometerStart);
        values.put(COL_ODOMETER_END, mOdometerEnd);
        values.put(COL_TEMPERATURE, mTemperature);
        values.put(COL_ICY_ROAD, mIcyRoad);
        values.put(COL_ROAD_TAX, mRoadTax);
        values.put(COL_ROAD_TAX_COMMENT, mRoadTaxComment);
        values.put(COL_COMMENT, mComment);
        values.put(COL_BUSINESS_RIDE, mBusinessRide);
        values.put(COL_DEFAULT_BUSINESS_RIDE, mDefaultBusinessRide);
        values.put(COL_LOGBOOK_VISIBLE, mLogbookVisible);
        values.put(COL_START_LOCATION, mStartLocation);
        values.put(COL_END_LOCATION, mEndLocation);
    }

    /**
     * Writes BaseEntry's data first, then every field in a fixed order that the Parcel constructor
     * reads back one for one. Any field added, removed or moved here must change at the same
     * position there, or every later value is read from the wrong bytes. Primitives use typed
     * writes; boxed fields use writeValue, which records a type tag so that null survives the
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mEndTime);
        dest.writeLong(this.mStartTime);
        dest.writeDouble(this.mTotalDistance);
        dest.writeValue(this.mAvrgConsumptionPrimary);
        dest.writeValue(this.mAvrgConsumptionSecondary);
        dest.writeDouble(this.mAvrgEcoHMI);
        dest.writeDouble(this.mAvrgVehicleSpeed);
        dest.writeDouble(this.mMaxVehicleSpeed);
        dest.writeValue(this.mMaxVehicleSpeedTime);
        dest.writeDouble(this.mAvrgEngineSpeed);
        dest.writeDouble(this.mAvgRightG);
        dest.writeDouble(this.mAvgLeftG);
        dest.writeDouble(this.mMaxEngineSpeed);
        dest.writeValue(this.mMaxEngineSpeedTime);
        dest.writeDouble(this.mMaxLeftAcceleration);
        dest.writeValue(this.mMaxLeftAccelerationTime);
        dest.writeDouble(this.mMaxRightAcceleration);
        dest.writeValue(this.mMaxRightAccelerationTime);
        dest.writeDouble(this.mMaxFrontAcceleration);
        dest.writeValue(this.mMaxFrontAccelerationTime);
        dest.writeDouble(this.mMaxRearAcceleration);
        dest.writeValue(this.mMaxRearAccelerationTime);
        dest.writeDouble(this.mMaxConsumption);
        dest.writeValue(this.mMaxConsumptionTime);
        dest.writeString(this.mVin);
        // Booleans are written as one byte each, 1 for true and 0 for false, and read back as "not
        // 0".
        dest.writeByte(this.mIsMIBRide ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsVisible ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.mMaxOutputPower);
        dest.writeValue(this.mMaxOutputPowerTime);
        dest.writeDouble(this.mAvgOutputPower);
        dest.writeDouble(this.mDriveCostPrimary);
        dest.writeDouble(this.mDriveCostSecondary);
        dest.writeLong(this.mDriveTime);
        dest.writeString(this.mRemoteId);
        dest.writeLong(this.mLastUpdate);
        dest.writeDouble(this.mStartLocationLat);
        dest.writeDouble(this.mStartLocationLon);
        dest.writeDouble(this.mEndLocationLat);
        dest.writeDouble(this.mEndLocationLon);
        dest.writeDouble(mOdometerStart);
        dest.writeDouble(mOdometerEnd);
        dest.writeDouble(mTemperature);
        dest.writeByte(mIcyRoad ? (byte) 1 : (byte) 0);
        dest.writeValue(mRoadTax);
        dest.writeString(mRoadTaxComment);
        dest.writeString(mComment);
        dest.writeByte(mBusinessRide ? (byte) 1 : (byte) 0);
        dest.writeByte(mDefaultBusinessRide ? (byte) 1 : (byte) 0);
        dest.writeByte(mLogbookVisible ? (byte) 1 : (byte) 0);
        dest.writeString(mStartLocation);
        dest.writeString(mEndLocation);
        // The photo list and car go near the end, and mId is written last with writeValue. The
        // constructor reads them in exactly this order.
        dest.writeTypedList(mPhotos);
        dest.writeParcelable(mCar, flags);
        dest.writeValue(mId);
    }

    /**
     * Mirror of writeToParcel: each read must match the write at the same position in type and
     * order. super(in) has to run first because BaseEntry's data leads the parcel.
     */
    protected RideEntry(Parcel in) {
        super(in);
        mEndTime = in.readLong();
        mStartTime = in.readLong();
        mTotalDistance = in.readDouble();
        // readValue returns null when writeValue stored null, so this field can come back null,
        // unlike after loading from a cursor.
        mAvrgConsumptionPrimary = (Double) in.readValue(Double.class.getClassLoader());
        mAvrgConsumptionSecondary = (Double) in.readValue(Double.class.getClassLoader());
        mAvrgEcoHMI = in.readDouble();
        mAvrgVehicleSpeed = in.readDouble();
        mMaxVehicleSpeed = in.readDouble();
        mMaxVehicleSpeedTime = (Long) in.readValue(Long.class.getClassLoader());
        mAvrgEngineSpeed = in.readDouble();
        mAvgRightG = in.readDouble();
        mAvgLeftG = in.readDouble();
        mMaxEngineSpeed = in.readDouble();
        mMaxEngineSpeedTime = (Long) in.readValue(Long.class.getClassLoader());
        mMaxLeftAcceleration = in.readDouble();
        mMaxLeftAccelerationTime = (Long) in.readValue(Long.class.getClassLoader());
        mMaxRightAcceleration = in.readDouble();
        mMaxRightAccelerationTime = (Long) in.readValue(Long.class.getClassLoader());
        mMaxFrontAcceleration = in.readDouble();
        mMaxFrontAccelerationTime = (Long) in.readValue(Long.class.getClassLoader());
        mMaxRearAcceleration = in.readDouble();
        mMaxRearAccelerationTime = (Long) in.readValue(Long.class.getClassLoader());
        mMaxConsumption = in.readDouble();
        mMaxConsumptionTime = (Long) in.readValue(Long.class.getClassLoader());
        mVin = in.readString();
        mIsMIBRide = in.readByte() != 0;
        mIsVisible = in.readByte() != 0;
        mMaxOutputPower = in.readDouble();
        mMaxOutputPowerTime = (Long) in.readValue(Long.class.getClassLoader());
        mAvgOutputPower = in.readDouble();
        mDriveCostPrimary = in.readDouble();
        mDriveCostSecondary = in.readDouble();
        mDriveTime = in.readLong();
        mRemoteId = in.readString();
        mLastUpdate = in.readLong();
        mStartLocationLat = in.readDouble();
        mStartLocationLon = in.readDouble();
        mEndLocationLat = in.readDouble();
        mEndLocationLon = in.readDouble();
        mOdometerStart = in.readDouble();
        mOdometerEnd = in.readDouble();
        mTemperature = in.readDouble();
        mIcyRoad = in.readByte() != 0;
        mRoadTax = (Double) in.readValue(Double.class.getClassLoader());
        mRoadTaxComment = in.readString();
        mComment = in.readString();
        mBusinessRide = in.readByte() != 0;
        mDefaultBusinessRide = in.readByte() != 0;
        mLogbookVisible = in.readByte() != 0;
        mStartLocation = in.readString();
        mEndLocation = in.readString();
        // Rebuilds the Uri list with Uri's own creator. A list written as null comes back as null.
        mPhotos = in.createTypedArrayList(Uri.CREATOR);
        mCar = in.readParcelable(CarEntity.class.getClassLoader());
        mId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * The Parcelable factory Android uses to rebuild a RideEntry, or an array of them, from a
     * Parcel.
     */
    public static final Creator<RideEntry> CREATOR = new Creator<RideEntry>() {
        @Override
        public RideEntry createFromParcel(Parcel source) {
            return new RideEntry(source);
        }

        @Override
        public RideEntry[] newArray(int size) {
            return new RideEntry[size];
        }
    };

    /**
     * 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a ContentValues holding only the four user-editable columns: road tax, road tax
     * comment, comment and business flag. An update made with it leaves every other column of the
     * row as it was, including default_business_ride and logbookVisible.
     */
    public ContentValues toEditContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ROAD_TAX, mRoadTax);
        values.put(COL_ROAD_TAX_COMMENT, mRoadTaxComment);
        values.put(COL_COMMENT, mComment);
        values.put(COL_BUSINESS_RIDE, mBusinessRide);
        return values;
    }

    public String getVin() {
        return mVin;
    }

    public void setVin(String vin) {
        mVin = vin;
    }

    /**
     * Returns the value stored in total_distance, the same column WHERE_NOT_DELETED compares with
     * 100.
     */
    public double getDistance() {
        return mTotalDistance;
    }

    public void setDistance(double distance) {
        this.mTotalDistance = distance;
    }

    public long getDriveTime() {
        return mDriveTime;
    }

    public void setDriveTime(long driveTime) {
        this.mDriveTime = driveTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * Reports a missing end as null: any value of 0 or less, including the -1 default and the 0
     * cursor fallback, gives null. A positive value is returned boxed, so setEndTime(0) makes this
     * return null.
     */
    @Nullable
    public Long getEndTime() {
        return mEndTime > 0 ? mEndTime : null;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public double getStartLocationLat() {
        return mStartLocationLat;
    }

    public void setStartLocationLat(double startLocationLat) {
        this.mStartLocationLat = startLocationLat;
    }

    public double getStartLocationLon() {
        return mStartLocationLon;
    }

    public double getEndLocationLat() {
        return mEndLocationLat;
    }

    public void setEndLocationLat(double endLocationLat) {
        this.mEndLocationLat = endLocationLat;
    }

    public double getEndLocationLon() {
        return mEndLocationLon;
    }

    public double getOdometerStart() {
        return mOdometerStart;
    }

    public void setOdometerStart(double odometerStart) {
        this.mOdometerStart = odometerStart;
    }

    public double getOdometerEnd() {
        return mOdometerEnd;
    }

    public void setOdometerEnd(double odometerEnd) {
        this.mOdometerEnd = odometerEnd;
    }

    public double getTemperature() {
        return mTemperature;
    }

    public void setTemperature(double temperature) {
        this.mTemperature = temperature;
    }

    public boolean isIcyRoad() {
        return mIcyRoad;
    }

    public void setIcyRoad(boolean icyRoad) {
        this.mIcyRoad = icyRoad;
    }

    public Double getRoadTax() {
        return mRoadTax;
    }

    public void setRoadTax(Double roadTax) {
        this.mRoadTax = roadTax;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public long getLastUpdateTime() {
        return mLastUpdate;
    }

    /**
     * True when the user has entered anything: a road tax above 0, a non-empty road tax comment or
     * comment, or a business flag that differs from its default. For example, a road tax of 0.0,
     * empty texts and business equal to default give false, while business true with default false
     * gives true. A negative road tax does not count.
     */
    public boolean isEdited() {
        return (mRoadTax != null && mRoadTax > 0)
                || !TextUtils.isEmpty(mRoadTaxComment)
                || !TextUtils.isEmpty(mComment)
                || mDefaultBusinessRide != mBusinessRide;
    }

    public boolean isLogbookVisible() {
        return mLogbookVisible;
    }

    public void setLogbookVisible(boolean logbookVisible) {
        mLogbookVisible = logbookVisible;
    }

    /**
     * Gives null when no car is set or the car has no primary engine type; otherwise the unit
     * comes from the shared engine-type mapping.
     */
    @Nullable
    public ConsumptionUnit getConsumptionUnitPrimary() {
        if (mCar == null || mCar.engineTypePrimary == null) {
            return null;
        }
        return getConsumptionUnit(mCar.engineTypePrimary);
    }

    /**
     * Same as the primary variant, but reads the car's secondary engine type, so a car with only a
     * primary engine gives null here.
     */
    @Nullable
    public ConsumptionUnit getConsumptionUnitSecondary() {
        if (mCar == null || mCar.engineTypeSecondary == null) {
            return null;
        }
        return getConsumptionUnit(mCar.engineTypeSecondary);
    }

    @Nullable
    private ConsumptionUnit getConsumptionUnit(EngineType engineType) {
        ConsumptionUnit unit;
        //noinspection EnumSwitchStatementWhichMissesCases
        switch (engineType) {
            case petrol:
            case petrol_gasoline:
            case petrol_diesel:
                unit = ConsumptionUnit.l100km;
                break;
            case gas:
            case gas_CNG:
            case gas_LPG:
                unit = ConsumptionUnit.kg100km;
                break;
            case electric:
                unit = ConsumptionUnit.kWh100km;
                break;
            default:
                unit = null;
        }
        return unit;
    }

    /**
     * Returns the stored list itself, so a caller who changes it changes this entry's photos. The
     * result is null when nothing was set or parcelled.
     */
    public ArrayList<Uri> getPhotos() {
        return mPhotos;
    }

    /**
     * You can set the photos associated to ride. Setting the photos won't trigger the ride update.
     */
    public void setPhotos(ArrayList<Uri> photos) {
        // Keeps the given reference rather than a copy.
        mPhotos = photos;
    }

    public String getRoadTaxComment() {
        return mRoadTaxComment;
    }

    public void setRoadTaxComment(String roadTaxComment) {
        mRoadTaxComment = roadTaxComment;
    }

    public CarEntity getCar() {
        return mCar;
    }

    /**
     * You can associate car to ride. Setting the car won't trigger the ride update.
     */
    public void setCar(CarEntity car) {
        mCar = car;
    }

    /**
     * Get average primary consumption
     */
    public double getAverageConsumptionPrimary() {
        // Turns a null value, possible after a Parcel round trip, into 0.0.
        return mAvrgConsumptionPrimary != null ? mAvrgConsumptionPrimary : 0.0;
    }

    /**
     * The argument is autoboxed, so after this setter the field is never null.
     */
    public void setAverageConsumptionPrimary(double averageConsumptionPrimary) {
        mAvrgConsumptionPrimary = averageConsumptionPrimary;
    }

    /**
     * Get average secondary consumption
     */
    public double getAverageConsumptionSecondary() {
        // Same null-to-0.0 mapping as the primary getter.
        return mAvrgConsumptionSecondary != null ? mAvrgConsumptionSecondary : 0.0;
    }

    public void setAverageConsumptionSecondary(double averageConsumptionSecondary) {
        mAvrgConsumptionSecondary = averageConsumptionSecondary;
    }

    /**
     * The value that toEditContentValues writes to business_ride and that isEdited compares with
     * mDefaultBusinessRide.
     */
    public boolean isBusinessRide() {
        return mBusinessRide;
    }

    public void setBusinessRide(boolean businessRide) {
        mBusinessRide = businessRide;
    }

    public boolean isDefaultBusinessRide() {
        return mDefaultBusinessRide;
    }

    public void setDefaultBusinessRide(boolean defaultBusinessRide) {
        mDefaultBusinessRide = defaultBusinessRide;
    }

    public String getStartLocation() {
        return mStartLocation;
    }

    public void setStartLocation(String startLocation) {
        mStartLocation = startLocation;
    }

    public String getEndLocation() {
        return mEndLocation;
    }

    public void setEndLocation(String endLocation) {
        mEndLocation = endLocation;
    }
}
