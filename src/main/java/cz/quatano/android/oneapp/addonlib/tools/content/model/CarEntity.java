/*
 * Maps one row of the cars table of the add-on content provider to a Java object and back. The
 * Cursor constructor reads each column and turns unreadable enum text into fallback constants;
 * fillContentValues writes the fields back and puts the same fallbacks in place of null enums. The
 * static COL_ constants are also the ProviGen column definitions, and addConstraints adds the
 * table rules on top of them. setSelected and setDeleted move the SELECTED status between cars
 * through ContentProviderOperation batches. The class is also Parcelable, using one fixed field
 * order, and it lazily loads and caches a vehicle picture from a stored file path or from a
 * bundled drawable chosen by model.
 */
package cz.quatano.android.oneapp.addonlib.tools.content.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;
import com.tjeannin.provigen.helper.TableBuilder;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeState;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

import static cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils.objEquals;

/**
 * Car entity model with corresponding contract definition.
 */
public class CarEntity extends BaseEntry implements Parcelable {

    /**
     * Provider authority used both to build CONTENT_URI and as the target of applyBatch in
     * setSelected and setDeleted, so both must name the same registered provider.
     */
    public static final String AUTHORITY = "cz.quatano.android.oneapp.lib.addon";

    /**
     * Car selection states
     */
    public enum Status {
        /**
         * Car was deleted.
         */
        DELETED,
        /**
         * Car is the currently selected one.
         */
        SELECTED,
        /**
         * Regular state, car is neither {@link #SELECTED} nor {@link #DELETED}
         */
        NOTHING_SPECIAL
    }

    @Column(Column.Type.TEXT)
    public static final String COL_VIN = "vin";
    public String vin;

    @Column(Column.Type.TEXT)
    public static final String COL_CAR_VEHICLE_INFORMATION = "carVehicleInformation";
    public String carVehicleInformation;

    /**
     * Enum fields are stored as TEXT holding the constant's name(), not its ordinal, so reordering
     * the enum does not change rows already stored.
     */
    @Column(Column.Type.TEXT)
    public static final String COL_ENGINE_TYPE_PRIMARY = "engineTypePrimary";
    public EngineType engineTypePrimary;

    @Column(Column.Type.TEXT)
    public static final String COL_ENGINE_TYPE_SECONDARY = "engineTypeSecondary";
    public EngineType engineTypeSecondary;

    /**
     * REAL columns are read into boxed Doubles so an absent value can stay null rather than
     * becoming 0.0.
     */
    @Column(Column.Type.REAL)
    public static final String COL_MAX_OUTPUT_POWER  = "maxOutputPower";
    public Double maxOutputPower;

    /**
     * Holds the name() of a Status constant; addConstraints makes this column NOT NULL, and
     * fillContentValues writes DELETED when the field is null.
     */
    @Column(Column.Type.TEXT)
    public static final String COL_STATUS = "status";
    public Status status;

    @Column(Column.Type.TEXT)
    public static final String COL_USER_NAME = "userName";
    public String userName; // may be null! (user did not set)

    @Column(Column.Type.TEXT)
    public static final String COL_MODEL_NAME = "modelName";
    public SkodaModelEnum modelName;

    @Column(Column.Type.TEXT)
    public static final String COL_SKODA_NAME = "skodaName";
    public String skodaName;

    /**
     * The distance and time columns are paired with a separate state column (DistanceState or
     * TimeState) that is read and written independently of the number.
     */
    @Column(Column.Type.REAL)
    public static final String COL_TOTAL_DISTANCE = "total_distance";
    public Double totalDistance;

    @Column(Column.Type.REAL)
    public static final String COL_SERVICE_CHECK_DISTANCE = "service_check_distance";
    public Double serviceCheckDistance;

    @Column(Column.Type.TEXT)
    public static final String COL_SERVICE_CHECK_DISTANCE_STATE = "serviceCheckDistanceState";
    public DistanceState serviceCheckDistanceState;

    @Column(Column.Type.REAL)
    public static final String COL_SERVICE_CHECK_TIME = "service_check_time";
    public Double serviceCheckTime;

    @Column(Column.Type.TEXT)
    public static final String COL_SERVICE_CHECK_TIME_STATE = "serviceCheckTimeState";
    public TimeState serviceCheckTimeState;

    @Column(Column.Type.REAL)
    public static final String COL_OIL_CHECK_DISTANCE = "oil_check_distance";
    public Double oilCheckDistance;

    @Column(Column.Type.TEXT)
    public static final String COL_OIL_CHECK_DISTANCE_STATE = "oilCheckDistanceState";
    public DistanceState oilCheckDistanceState;

    @Column(Column.Type.REAL)
    public static final String COL_OIL_CHECK_TIME = "oil_check_time";
    public Double oilCheckTime;

    @Column(Column.Type.TEXT)
    public static final String COL_OIL_CHECK_TIME_STATE = "oilCheckTimeState";
    public TimeState oilCheckTimeState;

    /**
     * INTEGER column that addConstraints makes NOT NULL, so an insert needs a non-null lastUpdate;
     * setDeleted stamps it with System.currentTimeMillis().
     */
    @Column(Column.Type.INTEGER)
    public static final String COL_LAST_UPDATE = "lastUpdate";
    public Long lastUpdate;

    @Column(Column.Type.TEXT)
    public static final String COL_REMOTE_KEY = "remoteKey";
    public String remoteKey;

    // Path to internally stored vehicle render picture
    @Column(Column.Type.TEXT)
    public static final String COL_RENDER_PATH = "renderPath";
    // when picture was saved/updated
    @Column(Column.Type.INTEGER)
    public static final String COL_RENDER_UPDATE = "renderUpdate";

    /**
     * Booleans are stored as INTEGER columns and read back with false as the value passed when
     * nothing is available.
     */
    @Column(Column.Type.INTEGER)
    public static final String COL_OUTPUT_POWER_AVAILABLE = "output_power_available";
    public boolean outputPowerAvailable;

    @Column(Column.Type.INTEGER)
    public static final String COL_TORQUE_AVAILABLE = "torque_available";
    public boolean torqueAvailable;

    /**
     * Table name that is also the path segment of CONTENT_URI.
     */
    public static final String TABLE_NAME = "cars";
    @ContentUri
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + '/' + TABLE_NAME);
    // Contract part ends /

    // Vehicle render bitmap
    private Bitmap mVehicleRender;
    // Vehicle render cached path
    private String mRenderPath;
    // when render path / data was updated
    private Long mRenderUpdate;

    /**
     * Creates new Car entry from DB cursor. If the stored status is missing or malformed,
     * DELETED state is set
     *
     * @param cursor DB cursor with all values set
     */
    public CarEntity(@Nullable Cursor cursor) {
        // A null cursor is passed on to the base class as well; every field here then keeps its
        // Java default, so status and the enums stay null.
        super(cursor);
        if (cursor != null) {
            this.vin = CursorUtils.getString(cursor, COL_VIN, null);
            this.carVehicleInformation =
                    CursorUtils.getString(cursor, COL_CAR_VEHICLE_INFORMATION, null);
            try {
                // Status.valueOf throws NullPointerException for a null string and
                // IllegalArgumentException for unknown text; both are caught, so a missing or
                // malformed status yields DELETED.
                this.status = Status.valueOf(CursorUtils.getString(cursor, COL_STATUS, null));
            } catch (Exception e) {
                this.status = Status.DELETED;
            }

            this.userName = CursorUtils.getString(cursor, COL_USER_NAME, null);
            try {
                // Any exception from parsing the stored model text gives UNKNOWN, so modelName is
                // non-null after a cursor read.
                this.modelName = SkodaModelEnum.parseModel(
                        CursorUtils.getString(cursor, COL_MODEL_NAME, null));
            } catch (Exception e) {
                this.modelName = SkodaModelEnum.UNKNOWN;
            }
            this.skodaName = CursorUtils.getString(cursor, COL_SKODA_NAME, null);
            try {
                // A null or unknown engine type string makes valueOf throw, and the catch sets
                // EngineType.unknown; the secondary type below follows the same rule.
                this.engineTypePrimary = EngineType.valueOf(
                        CursorUtils.getString(cursor, COL_ENGINE_TYPE_PRIMARY, null)
                );
            } catch (Exception e) {
                this.engineTypePrimary = EngineType.unknown;
            }
            try {
                this.engineTypeSecondary = EngineType.valueOf(
                        CursorUtils.getString(cursor, COL_ENGINE_TYPE_SECONDARY, null)
                );
            } catch (Exception e) {
                this.engineTypeSecondary = EngineType.unknown;
            }

            // Numeric columns pass null as the third argument, so a car with no reading keeps a
            // null Double rather than a made-up zero.
            this.maxOutputPower = CursorUtils.getDouble(cursor, COL_MAX_OUTPUT_POWER, null);
            this.totalDistance = CursorUtils.getDouble(cursor, COL_TOTAL_DISTANCE, null);
            this.serviceCheckDistance =
                    CursorUtils.getDouble(cursor, COL_SERVICE_CHECK_DISTANCE, null);

            try {
                // Each state column is parsed on its own, so a bad state string falls back to
                // noData without affecting the distance or time value read next to it.
                this.serviceCheckDistanceState = DistanceState.valueOf(
                        CursorUtils.getString(cursor, COL_SERVICE_CHECK_DISTANCE_STATE, null));
            } catch (Exception e) {
                this.serviceCheckDistanceState = DistanceState.noData;
            }

            this.serviceCheckTime =
                    CursorUtils.getDouble(cursor, COL_SERVICE_CHECK_TIME, null);

            try {
                this.serviceCheckTimeState = TimeState.valueOf(
                        CursorUtils.getString(cursor, COL_SERVICE_CHECK_TIME_STATE, null));
            } catch (Exception e) {
                this.serviceCheckTimeState = TimeState.noData;
            }

            this.oilCheckDistance =
                    CursorUtils.getDouble(cursor, COL_OIL_CHECK_DISTANCE, null);

            try {
                this.oilCheckDistanceState = DistanceState.valueOf(
                        CursorUtils.getString(cursor, COL_OIL_CHECK_DISTANCE_STATE, null));
            } catch (Exception e) {
                this.oilCheckDistanceState = DistanceState.noData;
            }


            this.oilCheckTime =
                    CursorUtils.getDouble(cursor, COL_OIL_CHECK_TIME, null);

            try {
                this.oilCheckTimeState = TimeState.valueOf(
                        CursorUtils.getString(cursor, COL_OIL_CHECK_TIME_STATE, null));
            } catch (Exception e) {
                this.oilCheckTimeState = TimeState.noData;
            }

            // remoteKey is read as plain text with no parsing or fallback beyond the null passed
            // in.
            this.remoteKey = CursorUtils.getString(cursor, COL_REMOTE_KEY, null);
            // not nullable
            this.lastUpdate = CursorUtils.getLong(cursor, COL_LAST_UPDATE, 0L);

            // do not set, mVehicleRender, the picture may not exists in fact
            this.mRenderPath = CursorUtils.getString(cursor, COL_RENDER_PATH, null);
            // The render timestamp keeps null as its fallback, unlike lastUpdate, which uses 0L
            // because its column is NOT NULL.
            this.mRenderUpdate = CursorUtils.getLong(cursor, COL_RENDER_UPDATE, null);

            // Both flags default to false when the stored value cannot be read.
            this.outputPowerAvailable =
                    CursorUtils.getBoolean(cursor, COL_OUTPUT_POWER_AVAILABLE, false);
            this.torqueAvailable =
                    CursorUtils.getBoolean(cursor, COL_TORQUE_AVAILABLE, false);
        }
    }

    // Parcelable part. Not part of the contract /

    protected CarEntity(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them; a shift by one field
        // would decode later values from the wrong bytes.
        super(in);
        this.vin = in.readString();
        this.carVehicleInformation = in.readString();
        int tmpEngineTypePrimary = in.readInt();
        // An int of -1 stands for a null enum; any other value is an index into values(), e.g. a
        // written ordinal of 2 is read back as values()[2], so both sides must share the same enum
        // declaration order.
        this.engineTypePrimary =
                tmpEngineTypePrimary == -1 ? null : EngineType.values()[tmpEngineTypePrimary];
        int tmpEngineTypeSecondary = in.readInt();
        this.engineTypeSecondary =
                tmpEngineTypeSecondary == -1 ? null : EngineType.values()[tmpEngineTypeSecondary];
        // readValue is used for boxed numbers because writeValue records a type tag, which keeps
        // null distinct from 0.0.
        this.maxOutputPower =
                (Double) in.readValue(Double.class.getClassLoader());
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
        this.userName = in.readString();
        this.skodaName = in.readString();
        int tmpModelName = in.readInt();
        this.modelName = tmpModelName == -1 ? null : SkodaModelEnum.values()[tmpModelName];
        this.totalDistance = (Double) in.readValue(Double.class.getClassLoader());
        this.serviceCheckDistance = (Double) in.readValue(Double.class.getClassLoader());
        int tmpServiceCheckDistanceState = in.readInt();
        this.serviceCheckDistanceState =
                tmpServiceCheckDistanceState == -1 ?
                        null : DistanceState.values()[tmpServiceCheckDistanceState];
        this.serviceCheckTime = (Double) in.readValue(Double.class.getClassLoader());
        int tmpServiceCheckTimeState = in.readInt();
        this.serviceCheckTimeState =
                tmpServiceCheckTimeState == -1 ?
                        null : TimeState.values()[tmpServiceCheckTimeState];
        this.oilCheckDistance = (Double) in.readValue(Double.class.getClassLoader());
        int tmpOilCheckDistanceState = in.readInt();
        this.oilCheckDistanceState =
                tmpOilCheckDistanceState == -1 ?
                        null : DistanceState.values()[tmpOilCheckDistanceState];
        this.oilCheckTime = (Double) in.readValue(Double.class.getClassLoader());
        int tmpOilCheckTimeState = in.readInt();
        this.oilCheckTimeState =
                tmpOilCheckTimeState == -1 ? null : TimeState.values()[tmpOilCheckTimeState];
        this.remoteKey = in.readString();
        this.lastUpdate = (Long) in.readValue(Long.class.getClassLoader());
        // Unlike the cursor constructor, the parcel path carries the already-loaded bitmap, so a
        // parcelled copy need not decode the picture again.
        this.mVehicleRender = in.readParcelable(Bitmap.class.getClassLoader());
        this.mRenderPath = in.readString();
        this.mRenderUpdate = (Long) in.readValue(Long.class.getClassLoader());
        // Booleans travel as one byte each, 1 for true and 0 for false.
        this.outputPowerAvailable = in.readByte()!=0;
        this.torqueAvailable = in.readByte()!=0;
        // mId is read last to match the final writeValue in writeToParcel.
        this.mId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Writes the same fields in the same order the Parcel constructor reads them; null enums
     * become -1, others their ordinal. Any new field must be added at the same position on both
     * sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.vin);
        dest.writeString(this.carVehicleInformation);
        dest.writeInt(this.engineTypePrimary == null ? -1 : this.engineTypePrimary.ordinal());
        dest.writeInt(this.engineTypeSecondary == null ? -1 : this.engineTypeSecondary.ordinal());
        dest.writeValue(this.maxOutputPower);
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeString(this.userName);
        dest.writeString(this.skodaName);
        dest.writeInt(this.modelName == null ? -1 : this.modelName.ordinal());
        dest.writeValue(this.totalDistance);
        dest.writeValue(this.serviceCheckDistance);
        dest.writeInt(
                this.serviceCheckDistanceState == null ? -1 : this.serviceCheckDistanceState.ordinal());
        dest.writeValue(this.serviceCheckTime);
        dest.writeInt(
                this.serviceCheckTimeState == null ? -1 : this.serviceCheckTimeState.ordinal());
        dest.writeValue(this.oilCheckDistance);
        dest.writeInt(
                this.oilCheckDistanceState == null ? -1 : this.oilCheckDistanceState.ordinal());
        dest.writeValue(this.oilCheckTime);
        dest.writeInt(this.oilCheckTimeState == null ? -1 : this.oilCheckTimeState.ordinal());
        dest.writeString(this.remoteKey);
        dest.writeValue(this.lastUpdate);
        // The bitmap is written only if already loaded; a null mVehicleRender is written as a null
        // parcelable and read back as null.
        dest.writeParcelable(this.mVehicleRender, flags);
        dest.writeString(this.mRenderPath);
        dest.writeValue(this.mRenderUpdate);
        dest.writeByte(outputPowerAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(torqueAvailable ? (byte) 1 : (byte) 0);
        dest.writeValue(this.mId);
    }

    /**
     * Parcelable factory that rebuilds an entity through the protected Parcel constructor.
     */
    public static final Creator<CarEntity> CREATOR = new Creator<CarEntity>() {
        @Override
        public CarEntity createFromParcel(Parcel source) {
            return new CarEntity(source);
        }

        @Override
        public CarEntity[] newArray(int size) {
            return new CarEntity[size];
        }
    };

    /**
     * Adds table constraints of the cars table.
     *
     * @param builder DB structure
     */
    public static void addConstraints(TableBuilder builder) {
        // VIN must be unique and non-null, and status and lastUpdate non-null, each with the FAIL
        // conflict clause, so inserting a second row with an existing VIN fails instead of
        // replacing the row.
        builder.addConstraint(COL_VIN, "UNIQUE", "FAIL");
        builder.addConstraint(COL_VIN, "NOT NULL", "FAIL");
        builder.addConstraint(COL_STATUS, "NOT NULL", "FAIL");
        builder.addConstraint(COL_LAST_UPDATE, "NOT NULL", "FAIL");
    }

    /**
     * Set this (this vin) as currently selected one
     *
     * @param resolver resolver
     * @param vin     new car vehicle identification number to set as current
     * @return <code>true</code> if operation was successful
     */
    @WorkerThread
    public static boolean setSelected(ContentResolver resolver, String vin) {
        // The whole batch goes to the provider in one applyBatch call; either listed exception is
        // turned into a false result, and no other failure is caught here.
        try {
            resolver.applyBatch(AUTHORITY, setSelected(vin));
            return true;
        } catch (RemoteException | OperationApplicationException e) {
            return false;
        }
    }

    /**
     * Set selected car is the one
     *
     * @param vin car vehicle identification number to be selected
     * @return array of operations to run
     */
    private static ArrayList<ContentProviderOperation> setSelected(String vin) {
        // The first update moves every row now marked SELECTED back to NOTHING_SPECIAL; it must
        // run before the second, or the newly selected row would share the SELECTED mark with the
        // old one.
        ArrayList<ContentProviderOperation> res = new ArrayList<>();
        res.add(ContentProviderOperation
                .newUpdate(CONTENT_URI)
                .withSelection(COL_STATUS + "=?", new String[]{Status.SELECTED.name()})
                .withValue(COL_STATUS, CarEntity.Status.NOTHING_SPECIAL.name())
                .withYieldAllowed(false)
                .build());
        // Selects the given VIN by VIN alone, whatever its current status; withExpectedCount(1)
        // makes applyBatch throw OperationApplicationException when no row or more than one row
        // matches, which the public setSelected reports as false.
        res.add(ContentProviderOperation
                .newUpdate(CONTENT_URI)
                .withSelection(COL_VIN + "=?", new String[]{vin})
                .withValue(COL_STATUS, Status.SELECTED.name())
                .withYieldAllowed(false)
                .withExpectedCount(1)
                .build());
        return res;
    }

    /**
     * Delete this car entry.
     *
     * @param resolver resolver
     * @param vin     car vehicle identification number to delete (if it was the selected car and
     *                another car exists, that one will be set as current)
     * @return <code>true</code> if operation was successful
     */
    @WorkerThread
    public static boolean setDeleted(ContentResolver resolver, String vin) {
        // DELETED is the starting value, so a VIN with no row, or a null cursor, leads straight to
        // the DELETED case and returns true without writing anything.
        Status oldState = Status.DELETED;
        Cursor cur = resolver.query(
                CONTENT_URI,
                new String[]{CarEntity.COL_STATUS},
                CarEntity.COL_VIN + " = ?", new String[]{vin}, null);
        if (cur != null && cur.moveToFirst()) {
            try {
                oldState = CarEntity.Status.valueOf(
                        CursorUtils.getString(cur, CarEntity.COL_STATUS, null));
            } catch (Exception e) {
                // A row whose status text cannot be parsed is treated as NOTHING_SPECIAL, so it is
                // still marked deleted by the batch.
                oldState = CarEntity.Status.NOTHING_SPECIAL;
            }
        }
        // The cursor is closed before the second query may reuse the cur variable.
        CursorUtils.closeCursor(cur);

        // The delete update is built before the status is checked, so it is part of the batch for
        // both the SELECTED and the default path; the DELETED path discards it.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put(CarEntity.COL_STATUS, CarEntity.Status.DELETED.name());
        values.put(CarEntity.COL_LAST_UPDATE, System.currentTimeMillis());
        // Deletion only rewrites the status and the timestamp; the row stays in the table, and
        // withExpectedCount(1) fails the batch if the VIN no longer matches exactly one row.
        ops.add(ContentProviderOperation
                .newUpdate(CarEntity.CONTENT_URI)
                .withSelection(CarEntity.COL_VIN + " = ?", new String[]{vin})
                .withValues(values)
                .withYieldAllowed(false)
                .withExpectedCount(1)
                .build());
        // The SELECTED case deliberately falls through into default, so the batch applied there
        // holds the delete plus, when one is found, the new selection.
        switch (oldState) {
            case DELETED: // was deleted - nothing to do, returning OK
                return true;
            case SELECTED: // was selected - delete, and set first one as new selected
                // get vin of first non-deleted car
                cur = resolver.query(
                        CONTENT_URI,
                        new String[]{CarEntity.COL_VIN},
                        CarEntity.COL_VIN + "<> ? AND " + CarEntity.COL_STATUS + " == ?",
                        new String[]{vin, CarEntity.Status.NOTHING_SPECIAL.name()}, "_id LIMIT 1");

                // When no other plain car exists, only the delete runs and no car is left
                // SELECTED.
                if (cur != null && cur.moveToFirst()) { // if such exist
                    String newDefaultVin = CursorUtils.getString(cur, CarEntity.COL_VIN, null);
                    // select the car
                    ops.add(ContentProviderOperation
                            .newUpdate(CarEntity.CONTENT_URI)
                            .withSelection(CarEntity.COL_VIN + "=?", new String[]{newDefaultVin})
                            .withValue(CarEntity.COL_STATUS, CarEntity.Status.SELECTED.name())
                            .withYieldAllowed(false)
                            .withExpectedCount(1)
                            .build());
                }
                CursorUtils.closeCursor(cur);
            // no break;
            default:
                try {
                    // Deletion and the new selection go into one batch, so the status change and
                    // the replacement selection are handed to the provider together.
                    resolver.applyBatch(AUTHORITY, ops);
                    return true;
                } catch (RemoteException | OperationApplicationException e) {
                    return false;
                }
        }
    }

    @Override
    protected void fillContentValues(ContentValues v) {
        // Strings and numbers are put as they are, so a null field writes NULL into its column.
        v.put(COL_VIN, this.vin);
        v.put(COL_CAR_VEHICLE_INFORMATION, this.carVehicleInformation);
        // A null status is written as DELETED, which keeps the NOT NULL constraint on the status
        // column satisfied.
        v.put(COL_STATUS, (this.status != null ? this.status : Status.DELETED).name());
        v.put(COL_USER_NAME, this.userName);
        // Null enums are written as their fallback constants, the same ones the cursor constructor
        // uses for unreadable values, so a write followed by a read gives back the same enum.
        v.put(COL_MODEL_NAME,
                (this.modelName != null ? this.modelName : SkodaModelEnum.UNKNOWN).name());
        v.put(COL_SKODA_NAME, this.skodaName);
        v.put(COL_ENGINE_TYPE_PRIMARY,
                (this.engineTypePrimary != null ?
                        this.engineTypePrimary : EngineType.unknown).name()
        );
        v.put(COL_ENGINE_TYPE_SECONDARY,
                (this.engineTypeSecondary != null ?
                        this.engineTypeSecondary : EngineType.unknown).name()
        );
        v.put(COL_MAX_OUTPUT_POWER, this.maxOutputPower);
        v.put(COL_TOTAL_DISTANCE, this.totalDistance);
        v.put(COL_SERVICE_CHECK_DISTANCE, this.serviceCheckDistance);
        v.put(COL_SERVICE_CHECK_DISTANCE_STATE,
                (this.serviceCheckDistanceState != null ?
                        this.serviceCheckDistanceState : DistanceState.noData).name());
        v.put(COL_SERVICE_CHECK_TIME, this.serviceCheckTime);
        v.put(COL_SERVICE_CHECK_TIME_STATE,
                (this.serviceCheckTimeState != null ?
                        this.serviceCheckTimeState : TimeState.noData).name());
        v.put(COL_OIL_CHECK_DISTANCE, this.oilCheckDistance);
        v.put(COL_OIL_CHECK_DISTANCE_STATE,
                (this.oilCheckDistanceState != null ?
                        this.oilCheckDistanceState : DistanceState.noData).name());
        v.put(COL_OIL_CHECK_TIME, this.oilCheckTime);
        v.put(COL_OIL_CHECK_TIME_STATE,
                (this.oilCheckTimeState != null ?
                        this.oilCheckTimeState : TimeState.noData).name());

        v.put(COL_LAST_UPDATE, this.lastUpdate);
        v.put(COL_REMOTE_KEY, this.remoteKey);

        // The render columns are added only when a path is known; on an update, leaving them out
        // of the ContentValues leaves any stored path and timestamp untouched.
        if (this.mRenderPath != null) {
            v.put(COL_RENDER_PATH, this.mRenderPath);
            v.put(COL_RENDER_UPDATE, this.mRenderUpdate);
        }
        // ContentValues stores the booleans, which the INTEGER columns then hold as numbers.
        v.put(COL_OUTPUT_POWER_AVAILABLE, this.outputPowerAvailable);
        v.put(COL_TORQUE_AVAILABLE, this.torqueAvailable);
    }

    /**
     * The user's own name wins when it is non-empty; otherwise skodaName is returned, which may
     * itself be null.
     */
    public String getUserReadableCarName() {
        if (!TextUtils.isEmpty(this.userName)) {
            return this.userName;
        }
        return this.skodaName;
    }

    /**
     * Gets vehicle render for the vehicle.
     * <ul>
     * <li>If a render is stored at the saved path, use it, </li>
     * <li>Otherwise default bitmap will be loaded for the specific car model</li>
     * <li>If the model is not known, unknown default car render will be returned</li>
     * </ul>
     *
     * @param ctx Context used to load hard-coded drawable resources
     * @return Bitmap of the vehicle render.
     */
    @Nullable
    @WorkerThread
    public Bitmap getVehicleRender(Context ctx) {
        // The bitmap is cached in the field, so only the first call decodes; later calls return
        // the same object even if mRenderPath changes.
        if (this.mVehicleRender == null) {
            // no bitmap loaded yet
            // try to load one from storage
            this.mVehicleRender = loadDbRender();
            // Falls back to the model's bundled drawable only when no stored file could be
            // decoded; if both give null, the field stays null and the next call tries again.
            if (this.mVehicleRender == null) {
                // load one from default
                this.mVehicleRender = loadDefaultRender(ctx);
            }
        }
        return this.mVehicleRender;
    }

    /**
     * Loads default car render of the vehicle model.
     *
     * @param ctx Context used to access the resources
     * @return Bitmap of the vehicle render. Used as default
     */
    @Nullable
    private Bitmap loadDefaultRender(Context ctx) {
        // Each branch below assigns a resource ID before decoding, so the log in the catch reports
        // the drawable that failed to load.
        int defaultRender = -1;
        try {
            // A null model and any model not listed in the switch both end with the mycar_unknown
            // drawable.
            if (this.modelName != null) {
                // use our default render for this car model
                switch (this.modelName) {
                    case FABIA:
                        defaultRender = R.drawable.mycar_fabia;
                        break;
                    case FABIA_COMBI:
                        defaultRender = R.drawable.mycar_fabia_combi;
                        break;
                    case RAPID:
                        defaultRender = R.drawable.mycar_rapid;
                        break;
                    case RAPID_SPACEBACK:
                        defaultRender = R.drawable.mycar_rapid_spaceback;
                        break;
                    case OCTAVIA:
                        defaultRender = R.drawable.mycar_octavia;
                        break;
                    case OCTAVIA_COMBI:
                        defaultRender = R.drawable.mycar_octavia_combi;
                        break;
                    case OCTAVIA_RS:
                        defaultRender = R.drawable.mycar_octavia_rs;
                        break;
                    case OCTAVIA_COMBI_RS:
                        defaultRender = R.drawable.mycar_octavia_combi_rs;
                        break;
                    case SUPERB:
                        defaultRender = R.drawable.mycar_superb;
                        break;
                    case SUPERB_COMBI:
                        defaultRender = R.drawable.mycar_superb_combi;
                        break;
                    case KODIAQ:
                        defaultRender = R.drawable.mycar_kodiaq;
                        break;
                    case YETI:
                        defaultRender = R.drawable.mycar_yeti;
                        break;
                    case KAROQ:
                        defaultRender = R.drawable.mycar_karoq;
                        break;
                    default:
                        defaultRender = R.drawable.mycar_unknown;
                        break;
                }
            } else {
                defaultRender = R.drawable.mycar_unknown;
            }
            // decodeResource returns null when the resource cannot be decoded; the catch of
            // Throwable also catches errors such as OutOfMemoryError, logging them and returning
            // null.
            return BitmapFactory.decodeResource(ctx.getResources(), defaultRender);
        } catch (Throwable t) {
            Timber.e(t, "Could not load bitmap from resources ID %d", defaultRender);
            return null;
        }
    }

    /**
     * Loads last saved car render from storage.
     *
     * @return Bitmap or null if car render was never saved.
     */
    @Nullable
    private Bitmap loadDbRender() {
        // A null path means no picture was stored, and null is returned without logging.
        if (this.mRenderPath != null) {
            File renderFile = new File(this.mRenderPath);
            // A path that is missing or is not a regular file is logged as corrupted and yields
            // null, which makes the caller use the default drawable.
            if (!renderFile.exists() || !renderFile.isFile()) {
                Timber.e("Corrupted vehicle render %s", this.mRenderPath);
                return null;
            }

            try {
                // decodeFile returns null for a file it cannot decode; thrown errors are caught
                // and logged, so this method never throws.
                return BitmapFactory.decodeFile(this.mRenderPath);
            } catch (Throwable t) {
                Timber.e(t, "Could not load vehicle render bitmap %s", this.mRenderPath);
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test is false for null, so the null check adds nothing to the result; any
        // non-CarEntity gives false.
        if (o != null && o instanceof CarEntity) {
            CarEntity ce2 = ((CarEntity) o);
            // Every persisted and parcelled field takes part, compared null-safely through
            // objEquals, but the cached bitmap does not, so loading a picture does not change
            // equality.
            return objEquals(this.getId(), ce2.getId()) &&
                    objEquals(this.vin, ce2.vin) &&
                    objEquals(this.carVehicleInformation, ce2.carVehicleInformation) &&
                    objEquals(this.engineTypePrimary, ce2.engineTypePrimary) &&
                    objEquals(this.engineTypeSecondary, ce2.engineTypeSecondary) &&
                    objEquals(this.maxOutputPower, ce2.maxOutputPower) &&
                    objEquals(this.status, ce2.status) &&
                    objEquals(this.userName, ce2.userName) &&
                    objEquals(this.skodaName, ce2.skodaName) &&
                    objEquals(this.modelName, ce2.modelName) &&
                    objEquals(this.totalDistance, ce2.totalDistance) &&
                    objEquals(this.serviceCheckDistance, ce2.serviceCheckDistance) &&
                    objEquals(this.serviceCheckDistanceState, ce2.serviceCheckDistanceState) &&
                    objEquals(this.serviceCheckTime, ce2.serviceCheckTime) &&
                    objEquals(this.serviceCheckTimeState, ce2.serviceCheckTimeState) &&
                    objEquals(this.oilCheckDistance, ce2.oilCheckDistance) &&
                    objEquals(this.oilCheckDistanceState, ce2.oilCheckDistanceState) &&
                    objEquals(this.oilCheckTime, ce2.oilCheckTime) &&
                    objEquals(this.oilCheckTimeState, ce2.oilCheckTimeState) &&
                    objEquals(this.remoteKey, ce2.remoteKey) &&
                    objEquals(this.lastUpdate, ce2.lastUpdate) &&
                    objEquals(this.mRenderPath, ce2.mRenderPath) &&
                    objEquals(this.mRenderUpdate, ce2.mRenderUpdate) &&
                    objEquals(this.outputPowerAvailable, ce2.outputPowerAvailable) &&
                    objEquals(this.torqueAvailable, ce2.torqueAvailable);
        }
        return false;
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special content flags are reported for this parcel.
        return 0;
    }
}
