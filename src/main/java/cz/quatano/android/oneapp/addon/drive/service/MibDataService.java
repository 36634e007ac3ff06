/*
 * Drives two ride computer hosts from ride-status events. The constructor starts a dedicated
 * handler thread, builds a periodic-saving long-term host and a segmented host on its looper,
 * creates them and subscribes to the ride status bus. When an event carries a VIN, it is matched
 * to the newest open ride entry for that VIN and every other open entry is closed. A STARTED event
 * opens a new entry if none is found. The hosts are then started, paused or stopped with that id,
 * or reset when there is no id. Entries are read and written through the content resolver, and
 * closing one starts a sync on a new thread.
 */
package cz.quatano.android.oneapp.addon.drive.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.sync.DriveAddonSyncJob;
import cz.quatano.android.oneapp.addonlib.mib.computer.ComputerHost;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJob;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Class for automatic computing of Drive and Segmented Drive
 *
 */
public class MibDataService implements Action1<RideStatus>
{
    private final Context mContext;
    private DriveRideComputerHost[] mComputerHosts;
    private Subscription mRideStatusSubscription;

    public MibDataService(final Context context)
    {
        // Keeps the application context so this long-lived object holds no shorter-lived context.
        mContext = context.getApplicationContext();

        // Both hosts receive this thread's looper.
        final HandlerThread thread = new HandlerThread(MibDataService.class.getName());
        thread.start();

        mComputerHosts = new DriveRideComputerHost[]{
                new PeriodicSavingLongTermComputerHost(mContext,
                        Application.getInstance().getMibDataClient(),
                        thread.getLooper()
                ),
                new SegmentedComputerHost(mContext,
                        Application.getInstance().getMibDataClient(),
                        thread.getLooper()
                )
        };

        // Going through callOnComputerHosts means a host whose create fails is logged and does not
        // stop the other from being created.
        callOnComputerHosts(ComputerHost::create);

        if (mRideStatusSubscription == null || mRideStatusSubscription.isUnsubscribed())
        {
            // Subscribing comes after create so that both hosts exist before events are handled.
            mRideStatusSubscription = RideStatusBus.getInstance().subscribe(this);
        }
    }

    @Override
    public void call(final RideStatus rideStatus)
    {
        // The lookup runs for every state and closes stray open rides as a side effect. A null VIN
        // leaves the id null, which leads to a reset.
        Long rideEntryId = null;
        if (rideStatus.getVin() != null)
        {
            rideEntryId = getSingleUnfinishedRideEntry(
                    rideStatus.getVin(),
                    rideStatus.getInactiveSince());
        }

        switch (rideStatus.getState())
        {
            case STARTED:
                // Only STARTED opens a new entry; PAUSED or ENDED with no open entry falls through
                // to a reset.
                if (rideEntryId == null && rideStatus.getVin() != null)
                {
                    rideEntryId = createNewUnfinishedRideEntry(rideStatus.getVin(),
                            rideStatus.getInactiveSince());
                }

                if (rideEntryId != null)
                {
                    // Copied into a final local because the lambda can only capture effectively
                    // final variables.
                    final long finalRideEntryId = rideEntryId;
                    callOnComputerHosts(computerHost -> computerHost.startComputing(finalRideEntryId));
                }
                else
                {
                    // Reached when there is no VIN or when inserting the new entry failed.
                    callOnComputerHosts(DriveRideComputerHost::resetComputing);
                }
                break;
            case PAUSED:
                if (rideEntryId != null)
                {
                    final long finalRideEntryId = rideEntryId;
                    callOnComputerHosts(computerHost -> computerHost.pauseComputing(
                            finalRideEntryId,
                            rideStatus.getInactiveSince()));
                }
                else
                {
                    callOnComputerHosts(DriveRideComputerHost::resetComputing);
                }
                break;
            case ENDED:
                if (rideEntryId != null)
                {
                    final long finalRideEntryId = rideEntryId;
                    callOnComputerHosts(computerHost -> computerHost.stopComputing(
                            finalRideEntryId,
                            rideStatus.getInactiveSince()));
                }
                else
                {
                    callOnComputerHosts(DriveRideComputerHost::resetComputing);
                }
                break;
            default:
                break;
        }
    }

    private void callOnComputerHosts(final Action1<DriveRideComputerHost> call)
    {
        for (DriveRideComputerHost host : mComputerHosts)
        {
            try
            {
                // Each host is isolated: any Throwable is only logged, so a failing host never
                // keeps the other from receiving the same call.
                call.call(host);
            }
            catch (final Throwable t)
            {
                Timber.e(t, "Error during callOnComputerHosts");
            }
        }
    }

    /**
     * Returns the ids of all rides without an end time, newest start first. Rows whose _id reads
     * as null are skipped, and an empty or null cursor gives an empty list.
     */
    private List<Long> getUnfinishedRideEntryIds()
    {
        final List<Long> unfinishedRides = new ArrayList<>();
        Cursor rideCursor = null;
        try
        {
            rideCursor = mContext.getContentResolver().query(
                    RideEntry.CONTENT_URI,
                    new String[]{"_id"},
                    "end_time IS NULL",
                    null,
                    "start_time DESC"
            );
            if (rideCursor != null && rideCursor.moveToFirst())
            {
                do
                {
                    final Long id = CursorUtils.getLong(rideCursor, "_id", null);
                    if (id != null)
                    {
                        unfinishedRides.add(id);
                    }
                }
                while (rideCursor.moveToNext());
            }
        }
        finally
        {
            CursorUtils.closeCursor(rideCursor);
        }
        return unfinishedRides;
    }

    /**
     * Same as the overload above but limited to one VIN, so the first element is that VIN's newest
     * open ride.
     */
    private List<Long> getUnfinishedRideEntryIds(@NonNull final String vin)
    {
        final List<Long> unfinishedRides = new ArrayList<>();
        Cursor rideCursor = null;
        try
        {
            rideCursor = mContext.getContentResolver().query(
                    RideEntry.CONTENT_URI,
                    new String[]{"_id"},
                    "end_time IS NULL AND vin = ?",
                    new String[]{vin},
                    "start_time DESC"
            );
            if (rideCursor != null && rideCursor.moveToFirst())
            {
                do
                {
                    final Long id = CursorUtils.getLong(rideCursor, "_id", null);
                    if (id != null)
                    {
                        unfinishedRides.add(id);
                    }
                }
                while (rideCursor.moveToNext());
            }
        }
        finally
        {
            CursorUtils.closeCursor(rideCursor);
        }
        return unfinishedRides;
    }

    /**
     * Inserts a hidden MIB ride starting at startTime, with both business flags taken from the
     * default drive type. Returns null when the insert gives no uri, when the parsed id is not
     * positive, or when parsing throws.
     */
    @Nullable
    private Long createNewUnfinishedRideEntry(@NonNull final String vin, long startTime)
    {
        final ContentValues cv = new ContentValues();
        cv.putNull("_id");
        cv.put("vin", vin);
        cv.put("is_mib_ride", true);
        cv.put("is_visible", false);
        cv.put("start_time", startTime);

        final DefaultDriveType defaultDriveType = App.getInstance().getAuthorizationManager()
                .getAppSettings().getDefaultDriveType();

        cv.put("default_business_ride", defaultDriveType == DefaultDriveType.Business);
        cv.put("business_ride", defaultDriveType == DefaultDriveType.Business);

        final Uri uri = mContext.getContentResolver().insert(RideEntry.CONTENT_URI, cv);
        Long rideEntryId = null;
        if (uri != null)
        {
            try
            {
                // Parses the trailing path segment of the returned uri; the two exceptions it can
                // raise are caught below and only logged.
                final long parsedID = ContentUris.parseId(uri);
                if (parsedID > 0)
                {
                    rideEntryId = parsedID;
                }
                else
                {
                    Timber.w("Invalid ID of inserted RideEntry\nUri: %s\nparsedID: %d",
                            uri.toString(), parsedID);
                }
            }
            catch (final UnsupportedOperationException|NumberFormatException ex)
            {
                Timber.w(ex, "Exception when parse id of newly created RideEntry\nUri: %s",
                        uri.toString());
            }
        }
        else
        {
            Timber.w("Null uri when creating RideEntry\nValues: %s", cv.toString());
        }
        return rideEntryId;
    }

    /**
     * Closes a ride by making it visible and setting end_time to inactiveSince. It adds a total
     * distance when the stored odometers allow one, writes the update, then launches a sync.
     */
    private void endRide(final long rideEntryId, final long inactiveSince)
    {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("is_visible", true);
        contentValues.put("end_time", inactiveSince);
        final Uri uri = ContentUris.withAppendedId(RideEntry.CONTENT_URI, rideEntryId);
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst())
        {
            RideEntry rideEntry = new RideEntry(cursor);
            // Only a positive odometer difference is stored, multiplied by 1000, e.g. 12.5 is
            // written as 12500.0. Otherwise total_distance is left untouched.
            double totalDistance = rideEntry.getOdometerEnd() - rideEntry.getOdometerStart();
            if (totalDistance > 0)
            {
                contentValues.put("total_distance", totalDistance * 1000);
            }
        }
        CursorUtils.closeCursor(cursor);
        // A zero row count is only logged; the sync below is still started.
        if (mContext.getContentResolver().update(uri, contentValues, null, null) == 0)
        {
            Timber.e("Could not update RideEntry with Uri: %s", uri.toString());
        }
        // The sync runs on its own thread so the ride-status callback does not wait for it.
        new Thread(() -> {
            AddonSyncJob.AddonSyncJobResult<Long> synchronize = new DriveAddonSyncJob().synchronize(
                    Application.getInstance(), true);
        }).start();
    }

    /**
     * Keeps at most one open ride. Given open rides 7 (VIN A), 5 (VIN B) and 3 (VIN A), newest
     * first, a call for VIN A returns 7 and ends 5 and 3 with inactiveSince as their end time.
     */
    @Nullable
    protected Long getSingleUnfinishedRideEntry(@NonNull final String vin,
            final long inactiveSince)
    {
        final List<Long> unfinishedRideEntries = getUnfinishedRideEntryIds();
        Long rideEntry = null;

        // With no open rides at all, the per-VIN query is skipped and null is returned.
        if (!unfinishedRideEntries.isEmpty())
        {
            final List<Long> vinRideEntries = getUnfinishedRideEntryIds(vin);
            if (!vinRideEntries.isEmpty())
            {
                rideEntry = vinRideEntries.get(0);
            }
            // End all other rides in db
            for (Long unfinishedRideEntry : unfinishedRideEntries)
            {
                // When the VIN has no open ride, rideEntry is null and every open ride is ended.
                if (rideEntry == null || !rideEntry.equals(unfinishedRideEntry))
                {
                    endRide(unfinishedRideEntry, inactiveSince);
                }
            }
        }

        return rideEntry;
    }
}
