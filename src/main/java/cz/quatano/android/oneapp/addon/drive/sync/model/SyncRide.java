/*
 * Mirrors one stored ride and its map-data rows as a Gson-serializable object, where only the
 * @Expose fields take part. The worker-thread constructor reads the ride row and then its map-data
 * rows from the drive content provider. save goes the other way for a received ride. It inserts or
 * updates the ride row in one batch, and in that same batch it deletes the old map rows and
 * re-links photos. It then inserts the map points in chunks and resets the ride's update time if a
 * chunk fails. Consumption and odometer values are scaled for the sync form on load and scaled
 * back on save.
 */
package cz.quatano.android.oneapp.addon.drive.sync.model;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.quatano.android.oneapp.addon.drive.db.JoinedMapDataMapTile;
import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.db.PhotoEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.model.map.BobTheTiler;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SyncRide {

    /**
     * saveMapData sends its pending inserts each time the list reaches this size. For example,
     * 25000 entries go out as 10000, 10000 and then 5000, each as its own applyBatch call. A
     * failed later chunk therefore leaves the earlier chunks stored.
     */
    private static final int MAX_BATCH_SIZE = 10000;

    @Expose
    @SerializedName("endTime")
    public Long mEndTime;

    @Expose
    @SerializedName("startTime")
    public Long mStartTime;

    @Expose
    @SerializedName("totalDistance")
    public Double mTotalDistance;

    @Expose
    @SerializedName("avgConsumptionPrimary")
    public Double mAvrgConsumptionPrimary;

    @Expose
    @SerializedName("avgConsumptionSecondary")
    public Double mAvrgConsumptionSecondary;

    @Expose
    @SerializedName("avgEcoHmi")
    public Double mAvrgEcoHMI;

    @Expose
    @SerializedName("avgVehicleSpeed")
    public Double mAvrgVehicleSpeed;

    @Expose
    @SerializedName("maxVehicleSpeed")
    public Double mMaxVehicleSpeed;

    @Expose
    @SerializedName("avgEngineSpeed")
    public Double mAvrgEngineSpeed;

    @Expose
    @SerializedName("maxEngineSpeed")
    public Double mMaxEngineSpeed;

    @Expose
    @SerializedName("maxLeftAcc")
    public Double mMaxLeftAcceleration;

    @Expose
    @SerializedName("maxRightAcc")
    public Double mMaxRightAcceleration;

    @Expose
    @SerializedName("maxFrontAcc")
    public Double mMaxFrontAcceleration;

    @Expose
    @SerializedName("maxRearAcc")
    public Double mMaxRearAcceleration;

    @Expose
    @SerializedName("vin")
    public String mVin;

    @Expose
    @SerializedName("maxOutputPower")
    public Double mMaxOutputPower;

    @Expose
    @SerializedName("avgOutputPower")
    public Double mAvgOutputPower;

    @Expose
    @SerializedName("driveCostPrimary")
    public Double mDriveCostPrimary;

    @Expose
    @SerializedName("driveCostSecondary")
    public Double mDriveCostSecondary;

    @Expose
    @SerializedName("driveTime")
    public Long mDriveTime;

    @Expose
    @SerializedName("isMib")
    public Boolean mIsMIBRide;

    /**
     * Comes from the ride's default-business flag, while mType comes from its current business
     * flag. save writes them to default_business_ride and business_ride.
     */
    @Expose
    @SerializedName("defaultType")
    public SyncRideType mDefaultType;

    @Expose
    @SerializedName("type")
    public SyncRideType mType;

    /**
     * Holds the odometer reading multiplied by 1000, so 1523.4 becomes 1523400.0. save divides by
     * 1000 again before writing odometer_start.
     */
    @Expose
    @SerializedName("totalDistanceStart")
    public Double mDistanceStart;

    @Expose
    @SerializedName("totalDistanceLast")
    public Double mDistanceLast;

    @Expose
    @SerializedName("isVisible")
    public Boolean mIsVisible;

    @Expose
    @SerializedName("comment")
    public String mComment;

    /**
     * Stays null when the ride has no map rows, because loadMapData creates the list only after
     * finding a first row. save and saveMapData treat null as nothing to store.
     */
    @Expose
    @SerializedName("mapData")
    private List<SyncMapEntry> mMapDataEntries;

    @Expose
    @SerializedName("startLocation")
    public String mStartLocation;

    @Expose
    @SerializedName("endLocation")
    public String mEndLocation;

    @Expose
    @SerializedName("tax")
    public Double mTax;

    @Expose
    @SerializedName("maxVehicleSpeedTime")
    public Long mMaxVehicleSpeedTime;

    @Expose
    @SerializedName("maxEngineSpeedTime")
    public Long mMaxEngineSpeedTime;

    @Expose
    @SerializedName("maxLeftAccTime")
    public Long mMaxLeftAccTime;

    @Expose
    @SerializedName("maxRightAccTime")
    public Long maxRightAccTime;

    @Expose
    @SerializedName("maxFrontAccTime")
    public Long mMaxFrontAccTime;

    @Expose
    @SerializedName("maxRearAccTime")
    public Long mMaxRearAccTime;

    @Expose
    @SerializedName("maxOutputPowerTime")
    public Long mMaxOutputPowerTime;

    @Expose
    @SerializedName("temperature")
    public Double mTemperature;

    @Expose
    @SerializedName("maxConsumption")
    public Double mMaxConsumption;

    @Expose
    @SerializedName("maxConsumptionTime")
    public Long mMaxConsumptionTime;

    @Expose
    @SerializedName("avgLeftG")
    public Double mAvgLeftG;

    @Expose
    @SerializedName("avgRightG")
    public Double mAvgRightG;

    /**
     * Leaves every field null.
     */
    public SyncRide() {
    }

    /**
     * Queries the provider synchronously, so it must run off the main thread. If the ride row is
     * missing, the ride fields stay null, but map data for that id is still loaded.
     */
    @WorkerThread
    public SyncRide(Context context, long entryId) {
        loadRideEntry(context, entryId);
        loadMapData(context, entryId);
    }

    private void loadRideEntry(Context ctx, long entryId) {
        ContentResolver contentResolver = ctx.getContentResolver();
        // Takes a null projection, so every column is returned, and RideEntry reads the values it
        // needs from the cursor.
        Cursor c = contentResolver.query(ContentUris.withAppendedId(RideEntry.CONTENT_URI, entryId), null, null, null, null);
        // On a null or empty cursor every ride field stays null. The cursor is still handed to
        // closeCursor below.
        if (c != null && c.moveToFirst()) {
            RideEntry rideEntry = new RideEntry(c);
            mEndTime = rideEntry.mEndTime;
            mStartTime = rideEntry.mStartTime;
            mTotalDistance = rideEntry.mTotalDistance;
            // Scales consumption up by 100000 for the sync form, so 0.00065 becomes 65.0. save
            // divides by the same factor, so a load-then-save round trip keeps the value, and null
            // stays null.
            mAvrgConsumptionPrimary = rideEntry.mAvrgConsumptionPrimary != null ? rideEntry.mAvrgConsumptionPrimary * 100000d : null;
            mAvrgConsumptionSecondary = rideEntry.mAvrgConsumptionSecondary != null ? rideEntry.mAvrgConsumptionSecondary * 100000d : null;
            mAvrgEcoHMI = rideEntry.mAvrgEcoHMI;
            mAvrgVehicleSpeed = rideEntry.mAvrgVehicleSpeed;
            mMaxVehicleSpeed = rideEntry.mMaxVehicleSpeed;
            mAvrgEngineSpeed = rideEntry.mAvrgEngineSpeed;
            mMaxEngineSpeed = rideEntry.mMaxEngineSpeed;
            mMaxLeftAcceleration = rideEntry.mMaxLeftAcceleration;
            mMaxRightAcceleration = rideEntry.mMaxRightAcceleration;
            mMaxFrontAcceleration = rideEntry.mMaxFrontAcceleration;
            mMaxRearAcceleration = rideEntry.mMaxRearAcceleration;
            mVin = rideEntry.mVin;
            mIsMIBRide = rideEntry.mIsMIBRide;
            mIsVisible = rideEntry.mIsVisible;
            mMaxOutputPower = rideEntry.mMaxOutputPower;
            mAvgOutputPower = rideEntry.mAvgOutputPower;
            mDriveCostPrimary = rideEntry.mDriveCostPrimary;
            mDriveCostSecondary = rideEntry.mDriveCostSecondary;
            mDriveTime = rideEntry.mDriveTime;
            // Yields Business only when the entry reports a business ride and Personal otherwise,
            // so this path never leaves mType null.
            mType = rideEntry.isBusinessRide() ? SyncRideType.Business : SyncRideType.Personal;
            mDefaultType = rideEntry.isDefaultBusinessRide() ? SyncRideType.Business : SyncRideType.Personal;
            // Multiplies the odometer by 1000 to match the sync form; save divides by 1000 when
            // writing odometer_start and odometer_end.
            mDistanceStart = rideEntry.getOdometerStart() * 1000d;
            mDistanceLast = rideEntry.getOdometerEnd() * 1000d;
            mComment = rideEntry.getComment();
            mStartLocation = rideEntry.getStartLocation();
            mEndLocation = rideEntry.getEndLocation();
            mTax = rideEntry.getRoadTax();
            mMaxVehicleSpeedTime = rideEntry.mMaxVehicleSpeedTime;
            mMaxEngineSpeedTime = rideEntry.mMaxEngineSpeedTime;
            mMaxLeftAccTime = rideEntry.mMaxLeftAccelerationTime;
            maxRightAccTime = rideEntry.mMaxRightAccelerationTime;
            mMaxFrontAccTime = rideEntry.mMaxFrontAccelerationTime;
            mMaxRearAccTime = rideEntry.mMaxRearAccelerationTime;
            mMaxOutputPowerTime = rideEntry.mMaxOutputPowerTime;
            mTemperature = rideEntry.mTemperature;
            mMaxConsumption = rideEntry.mMaxConsumption;
            mMaxConsumptionTime = rideEntry.mMaxConsumptionTime;
            mAvgLeftG = rideEntry.mAvgLeftG;
            mAvgRightG = rideEntry.mAvgRightG;
        }
        CursorUtils.closeCursor(c);
    }

    private void loadMapData(Context ctx, long entryId) {
        ContentResolver contentResolver = ctx.getContentResolver();
        // Selects every map row whose foreign key is this ride id. No sort order is given, so the
        // rows arrive in the provider's order, and save relies on that order to pick the start and
        // end coordinates.
        Cursor c = contentResolver.query(MapDataEntry.CONTENT_URI, null, "ride_entry_key = ?", new String[]{Long.toString(entryId)}, null);
        if (c != null && c.moveToFirst()) {
            // Creates the list only once a first row exists, so a ride without map data keeps a
            // null list rather than an empty one.
            mMapDataEntries = new ArrayList<>();
            do {
                mMapDataEntries.add(new SyncMapEntry(new MapDataEntry(c)));
            } while (c.moveToNext());
        }
        CursorUtils.closeCursor(c);
    }

    /**
     * Returns false without touching storage when the VIN, the remote id or the sync item is null.
     * A null rideId means insert a new ride; otherwise the existing row is overwritten. Returns
     * true only when the ride batch succeeds, every map-data chunk succeeds and the ride is passed
     * to the tiler.
     */
    public boolean save(AddonApplication app, @Nullable Long rideId, String remoteId, SyncableItem item) {
        if (mVin == null || remoteId == null || item == null) {
            return false;
        }

        // Consumption values are divided by 100000 and odometer values by 1000, reversing the
        // scaling applied in loadRideEntry so the stored units match what was loaded.
        ContentValues insertValues = new ContentValues();
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("end_time", mEndTime), mEndTime);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("start_time", mStartTime), mStartTime);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("total_distance", mTotalDistance), mTotalDistance);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("avrg_short_con_pri", mAvrgConsumptionPrimary / 100000d), mAvrgConsumptionPrimary);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("avrg_short_con_sec", mAvrgConsumptionSecondary / 100000d), mAvrgConsumptionSecondary);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("avrg_eco_hmi", mAvrgEcoHMI), mAvrgEcoHMI);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("avrg_vehicle_speed", mAvrgVehicleSpeed), mAvrgVehicleSpeed);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_vehicle_speed", mMaxVehicleSpeed), mMaxVehicleSpeed);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("avrg_engine_speed", mAvrgEngineSpeed), mAvrgEngineSpeed);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_engine_speed", mMaxEngineSpeed), mMaxEngineSpeed);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_left_acceleration", mMaxLeftAcceleration), mMaxLeftAcceleration);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_right_acceleration", mMaxRightAcceleration), mMaxRightAcceleration);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_front_acceleration", mMaxFrontAcceleration), mMaxFrontAcceleration);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_rear_acceleration", mMaxRearAcceleration), mMaxRearAcceleration);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("vin", mVin), mVin);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("is_mib_ride", mIsMIBRide), mIsMIBRide);
        // Always marks the row visible locally; the received visibility flag goes into
        // logbookVisible instead.
        insertValues.put("is_visible", true);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("logbookVisible", mIsVisible), mIsVisible);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_horse_power", mMaxOutputPower), mMaxOutputPower);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("avrg_horse_power", mAvgOutputPower), mAvgOutputPower);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("drive_cost_primary", mDriveCostPrimary), mDriveCostPrimary);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("drive_cost_secondary", mDriveCostSecondary), mDriveCostSecondary);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("drive_time", mDriveTime), mDriveTime);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("business_ride", mType == SyncRideType.Business), mType);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("default_business_ride", mDefaultType == SyncRideType.Business), mDefaultType);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("odometer_start", mDistanceStart / 1000d), mDistanceStart);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("odometer_end", mDistanceLast / 1000d), mDistanceLast);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("photos", mComment), mComment);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_consumption_primary", mMaxConsumption / 100000d), mMaxConsumption);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_consumption_primary_time", mMaxConsumptionTime), mMaxConsumptionTime);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("avg_right_g", mAvgRightG), mAvgRightG);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("avg_left_g", mAvgLeftG), mAvgLeftG);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("start_location", mStartLocation), mStartLocation);
        //noinspection Convert2MethodRef
        WhateverUtils.nullSafeAction(() -> insertValues.put("end_location", mEndLocation), mEndLocation);

        // Find entry from the map data that have lat & lon vals
        if (mMapDataEntries != null) {
            // Takes the first map entry that has both latitude and longitude as the start point.
            // Entries with only one coordinate are skipped.
            for (SyncMapEntry entry : mMapDataEntries) {
                if (entry.mLatitude != null && entry.mLongitude != null) {
                    insertValues.put("start_location_lat", entry.mLatitude);
                    insertValues.put("start_location_lon", entry.mLongitude);
                    break;
                }
            }
            // Scans backwards for the last entry that has both coordinates. With a single such
            // entry, the start and end are the same point, and with none, no start or end
            // coordinates are written.
            for (int i = mMapDataEntries.size() - 1; i >= 0; i--) {
                SyncMapEntry entry = mMapDataEntries.get(i);
                if (entry.mLatitude != null && entry.mLongitude != null) {
                    insertValues.put("end_location_lat", entry.mLatitude);
                    insertValues.put("end_location_lon", entry.mLongitude);
                    break;
                }
            }
        }
        WhateverUtils.nullSafeAction(() -> insertValues.put("road_tax", mTax), mTax);
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_vehicle_speed_time", mMaxVehicleSpeedTime), mMaxVehicleSpeedTime);
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_engine_speed_time", mMaxEngineSpeedTime), mMaxEngineSpeedTime);
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_left_acceleration_time", mMaxLeftAccTime), mMaxLeftAccTime);
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_right_acceleration_time", maxRightAccTime), maxRightAccTime);
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_front_acceleration_time", mMaxFrontAccTime), mMaxFrontAccTime);
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_rear_acceleration_time", mMaxRearAccTime), mMaxRearAccTime);
        WhateverUtils.nullSafeAction(() -> insertValues.put("max_horse_power_time", mMaxOutputPowerTime), mMaxOutputPowerTime);
        WhateverUtils.nullSafeAction(() -> insertValues.put("temperature", mTemperature), mTemperature);

        // Always written, tying the local row to the server item and to that item's update time.
        insertValues.put("remote_id", remoteId);
        insertValues.put("last_update", item.getUpdateTime());

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // For a new ride the insert is operation 0, which the photo update's back-reference reads
        // to get the new row id.
        if (rideId == null) {
            ops.add(ContentProviderOperation.newInsert(RideEntry.CONTENT_URI)
                    .withValues(insertValues)
                    .build());
        } else {
            // Requires the update to touch exactly one row. Otherwise, for example if the ride was
            // deleted locally, the batch throws OperationApplicationException, which is caught
            // below and makes save return false.
            ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(RideEntry.CONTENT_URI, rideId))
                    .withValues(insertValues)
                    .withExpectedCount(1)
                    .build());
            // Runs before the map-data delete because its selection matches through the map-data
            // rows' ride_entry_key, under the alias first.
            ops.add(ContentProviderOperation.newDelete(JoinedMapDataMapTile.CONTENT_URI)
                    .withSelection("first.ride_entry_key = ?", new String[]{Long.toString(rideId)})
                    .build());
            // Clears the old map points so that the inserts in saveMapData replace them rather
            // than add duplicates.
            ops.add(ContentProviderOperation.newDelete(MapDataEntry.CONTENT_URI)
                    .withSelection("ride_entry_key = ?", new String[]{Long.toString(rideId)})
                    .build());
        }

        // Re-links photos stored under this remote id. For a new ride, ride_id comes from the
        // result of operation 0; for an existing ride, the given rideId is used.
        ContentProviderOperation.Builder photoOp = ContentProviderOperation.newUpdate(PhotoEntry.CONTENT_URI)
                .withSelection("ride_remote_id = ?", new String[]{remoteId});
        if (rideId == null) {
            photoOp.withValueBackReference("ride_id", 0);
        } else {
            photoOp.withValue("ride_id", rideId);
        }
        ops.add(photoOp.build());

        try {
            ContentResolver contentResolver = app.getContentResolver();
            // All operations go to the provider in one applyBatch call. An empty result is turned
            // into an SQLException so that it takes the same logging path as the other failures.
            ContentProviderResult[] results = contentResolver.applyBatch("cz.quatano.addon.content.drive", ops);
            if (results.length == 0) {
                throw new SQLException("Something went wrong - transaction rollback");
            }

            if (rideId == null) {
                // Reads the new row id from the insert result's URI. If that yields null, the ride
                // row stays inserted but no map data is saved and false is returned.
                rideId = CursorUtils.parseId(results[0].uri);
            }
            if (rideId != null) {
                // Map data is written in separate batches after the ride batch has been applied,
                // so the ride row exists even when a map chunk fails.
                if (saveMapData(rideId, contentResolver)) {
                    BobTheTiler.getInstance(app.getApplicationContext()).addRide(rideId);
                    return true;
                } else {
                    // Resets last_update to 0 on the row that was just written; the method then
                    // falls through and returns false.
                    invalidateRide(contentResolver, rideId);
                }
            }
        } catch (RemoteException | OperationApplicationException | SQLException e) {
            // Also catches an SQLException raised inside saveMapData's helper or inside
            // invalidateRide, since both run within this try.
            Timber.e(e, "Could not save remote item with ID: %s info: %s", remoteId, item.toString());
        }
        return false;
    }

    /**
     * Returns true for a null list. Null entries are skipped, and each other entry becomes one
     * insert keyed to rideId, with consumption divided by 100000 to reverse the sync scaling.
     */
    private boolean saveMapData(long rideId, ContentResolver contentResolver) {
        if (mMapDataEntries == null) {
            return true;
        }
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        for (SyncMapEntry entry : mMapDataEntries) {
            if (entry != null) {
                ContentValues mapDataVal = new ContentValues();
                mapDataVal.put("ride_entry_key", rideId);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("time", entry.mTime), entry.mTime);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("lat", entry.mLatitude), entry.mLatitude);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("long", entry.mLongitude), entry.mLongitude);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("effi", entry.mEfficiency), entry.mEfficiency);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("rpm", entry.mRPM), entry.mRPM);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("consumption", entry.mConsumption.doubleValue() / 100000d), entry.mConsumption);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("g_front", entry.mGFront), entry.mGFront);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("speed", entry.speed), entry.speed);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("ride_stopped", entry.rideStopped), entry.rideStopped);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("refuel", entry.refuel), entry.refuel);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("outputPower", entry.outputPower), entry.outputPower);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("g_left", entry.leftG), entry.leftG);
                //noinspection Convert2MethodRef
                WhateverUtils.nullSafeAction(() -> mapDataVal.put("g_right", entry.rightG), entry.rightG);
                batch.add(ContentProviderOperation.newInsert(MapDataEntry.CONTENT_URI)
                        .withValues(mapDataVal)
                        .build());
            }
            // Checked after every entry, including skipped null ones. The list is cleared only
            // after a successful send, and the first failed chunk stops the loop and returns
            // false.
            if (batch.size() >= MAX_BATCH_SIZE) {
                if (applyBatch(contentResolver, batch)) {
                    batch.clear();
                } else {
                    return false;
                }
            }
        }
        // Sends whatever remains. When nothing is pending, for example when all entries were null
        // or the count was an exact multiple of the chunk size, it returns true without another
        // call.
        if (!batch.isEmpty()) {
            return applyBatch(contentResolver, batch);
        }
        return true;
    }

    /**
     * Returns true only when the provider returns a non-empty result array. Remote and operation
     * failures become false, while an SQLException propagates to the caller's catch.
     */
    private boolean applyBatch(ContentResolver cr, ArrayList<ContentProviderOperation> ops) {
        try {
            ContentProviderResult[] results = cr.applyBatch("cz.quatano.addon.content.drive", ops);
            return results.length != 0;
        } catch (RemoteException | OperationApplicationException e) {
            return false;
        }
    }

    /**
     * Keeps the ride row but sets its last_update to 0, selecting the row by its _id.
     */
    private void invalidateRide(ContentResolver contentResolver, long rideId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("last_update", 0L);
        String selection = "_id = ?";
        contentResolver.update(RideEntry.CONTENT_URI, contentValues, selection, new String[]{Long.toString(rideId)});
    }
}
