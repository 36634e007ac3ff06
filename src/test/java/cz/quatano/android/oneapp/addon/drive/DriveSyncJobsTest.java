/*
 * Robolectric tests that run the drive addon's sync job against servers started once for the
 * class, and check what ends up in the store kept per signed-in user and addon id. Each test
 * starts from the same app settings and ends with the cleanup from DriveJobsTest. One test records
 * a ride through DriveJobsTest, syncs, adds a photo through the logbook's loader, and syncs again.
 * Another calls SyncRide.save directly and checks the photo's link in the content provider, and
 * the third checks how fractional odometer readings reach the store. Stored items are compared as
 * the string of their values, so each assertion looks for a substring.
 */
package cz.quatano.android.oneapp.addon.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import cz.quatano.android.oneapp.addon.drive.db.PhotoEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.sync.model.SyncRide;
import cz.quatano.android.oneapp.addon.drive.sync.DriveAddonSyncJob;
import cz.quatano.android.oneapp.addon.logbook.app.loader.SavePhotoLoader;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phone.JobSchedulerStandIn;

/**
 * The sync of the drive addon with the user's store (the SDP replacement), for a ride the unit
 * sent as in {@link DriveJobsTest}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriveTestApp.class, shadows = JobSchedulerStandIn.class)
public class DriveSyncJobsTest {

    /** The user's store: the server addresses are read when the clients are built. */
    @BeforeClass
    public static void startServers() throws Exception {
        ServerTestSupport.startServers();
    }

    @Before
    public void settings() {
        AppSettings settings = new AppSettings();
        settings.setCurrency(Currency.EUR);
        // The first constant of each unit enum is used, whichever it is, so the test does not
        // depend on a particular unit.
        settings.setUnit(AppUnitEnum.values()[0]);
        settings.setTemperature(AppTemperatureUnit.values()[0]);
        settings.setDefaultDriveType(DefaultDriveType.Business);
        settings.setFirstTimeRun();
    }

    @After
    public void unitGone() throws Exception {
        // Reusing DriveJobsTest's teardown through a fresh instance keeps cleanup identical to
        // that test, which the recorded ride comes from.
        new DriveJobsTest().unitGone();
    }

    /** The sync of the drive addon sends the recorded ride, then a photo of it, to the user's store. */
    @Test
    public void syncSendsTheRideToTheUsersStore() throws Exception {
        ServerTestSupport.signIn("drive-sync");
        // The store is keyed by user id and addon id, so both are needed to read back what the
        // sync sent.
        String user = replacements.SignInReplacement.userIdOf("drive-sync");
        String addon = Application.getInstance().getManifest().getAddonId();
        ContentValues ride = DriveJobsTest.recordRide();

        assertTrue(new DriveAddonSyncJob().forceSynchronize(Application.getInstance(), true).isSuccessful());
        String stored = replacements.SdpReplacement.items(user, addon).values().toString();
        assertTrue(stored, stored.contains(DriveJobsTest.VIN));
        // The ride's total distance must appear among the stored values as its plain integer
        // string.
        assertTrue(stored, stored.contains(String.valueOf(ride.getAsInteger("total_distance"))));

        // a photo the logbook adds to the synced ride goes with the next sync
        File photo = new File(Application.getInstance().getFilesDir(), "ride.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4, 5});
        // The loader is run directly on the test thread and links the photo to the ride by its
        // local _id; it must report success before the second sync.
        assertTrue(new SavePhotoLoader(Application.getInstance(), photo, ride.getAsLong("_id")).loadInBackground());
        assertTrue(new DriveAddonSyncJob().forceSynchronize(Application.getInstance(), true).isSuccessful());
        stored = replacements.SdpReplacement.items(user, addon).values().toString();
        // The photo bytes are expected in the store as Base64 without line breaks, the form
        // NO_WRAP produces.
        assertTrue(stored, stored.contains(Base64.encodeToString(new byte[] {1, 2, 3, 4, 5}, Base64.NO_WRAP)));
    }

    /** A synced change of a ride that is already stored keeps the ride's photos linked to that ride. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void syncedChangeOfAStoredRideKeepsItsPhotosOnIt() {
        ContentResolver resolver = Application.getInstance().getContentResolver();
        ContentValues ride = new ContentValues();
        ride.put("vin", DriveJobsTest.VIN);
        ride.put("end_time", 2000L);
        // This first row has the same vin and end_time but no remote_id, so the test fails if the
        // photo is linked to the first matching ride instead of the one with the remote id.
        resolver.insert(RideEntry.CONTENT_URI, ride);
        ride.put("remote_id", "ride-remote");
        long rideId = ContentUris.parseId(resolver.insert(RideEntry.CONTENT_URI, ride));
        ContentValues photo = new ContentValues();
        photo.put("path", "ride.jpg");
        photo.put("ride_remote_id", "ride-remote");
        // The photo carries only the ride's remote id and no ride_id, so its local link must come
        // from the save.
        resolver.insert(PhotoEntry.CONTENT_URI, photo);

        SyncRide synced = new SyncRide(Application.getInstance(), rideId);
        assertTrue(synced.save(Application.getInstance(), rideId, "ride-remote", new SyncableItem(3000L, false, "ride")));
        // The photo row must still exist, found by its remote id, and its ride_id must equal the
        // row inserted with "ride-remote".
        Cursor photos = resolver.query(PhotoEntry.CONTENT_URI, null, "ride_remote_id = ?", new String[]{"ride-remote"}, null);
        assertTrue(photos.moveToFirst());
        assertEquals(rideId, photos.getLong(photos.getColumnIndexOrThrow("ride_id")));
        photos.close();
    }

    /** A ride's odometer values come from the database and reach the user's store with their fraction. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void syncSendsTheOdometerWithItsFraction() throws Exception {
        ServerTestSupport.signIn("drive-odometer");
        ContentValues ride = new ContentValues();
        ride.put("vin", DriveJobsTest.VIN);
        ride.put("end_time", 2000L);
        ride.put("last_update", 2000L);
        ride.put("odometer_start", 12345.6);
        ride.put("odometer_end", 12346.8);
        Application.getInstance().getContentResolver().insert(RideEntry.CONTENT_URI, ride);

        assertTrue(new DriveAddonSyncJob().forceSynchronize(Application.getInstance(), true).isSuccessful());
        String stored = replacements.SdpReplacement.items(replacements.SignInReplacement.userIdOf("drive-odometer"),
                Application.getInstance().getManifest().getAddonId()).values().toString();
        // 12345.6 and 12346.8 are expected as 1.23456E7 and 1.23468E7, that is 12345600 and
        // 12346800 in Java double notation. That is a factor of 1000, so the fraction survives as
        // digits rather than being cut to 12345.
        assertTrue(stored, stored.contains("1.23456E7") && stored.contains("1.23468E7"));
    }
}
