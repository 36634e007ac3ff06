/*
 * Runs RidesLoader on the calling thread over rides written through LogbookFixture, and compares
 * the distances it loads, in order, to show which rules keep or drop a ride. The @Before method
 * stores three cars and nine rides for each test. Each test builds a RidesLoader from a car list
 * and, optionally, a start and an end bound. distances() then calls loadInBackground before
 * getRides, since getRides reports what the latest load found.
 */
package cz.quatano.android.oneapp.addon.logbook.app.loader;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.LogbookFixture;
import cz.quatano.android.oneapp.addon.drive.DriveTestApp;
import cz.quatano.android.oneapp.addon.logbook.app.model.CheckableCarEntity;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.misc.http.ServerAddress;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The filter rules of the rides list: the date range, the checked cars, the logbook's
 * own visibility and distance limits and rides of deleted cars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriveTestApp.class)
public class RidesLoaderTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final LogbookFixture mFixture = new LogbookFixture(mContext);
    private CarEntity mCar;
    private CarEntity mOther;

    @Before
    public void rides() {
        // Sets the server address property before any car or ride is stored, so anything that
        // reads it during the test gets the test's value.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        mCar = mFixture.car(LogbookFixture.VIN, "Mine", CarEntity.Status.SELECTED);
        mOther = mFixture.car(LogbookFixture.OTHER_VIN, "Other", CarEntity.Status.NOTHING_SPECIAL);
        // The deleted car is not kept in a field, because only its 5000 ride matters and that ride
        // must never be listed.
        mFixture.car("TMBJJ7NS0J8000003", "Sold", CarEntity.Status.DELETED);

        mFixture.insert(mFixture.ride(LogbookFixture.VIN, LogbookFixture.time(3, 8, 0), LogbookFixture.time(3, 9, 0), 1000));
        // This ride starts on the 4th and ends after midnight on the 5th, which is the case that
        // tells a rule needing both start and end inside a range apart from a start-only or
        // end-only rule.
        mFixture.insert(mFixture.ride(LogbookFixture.VIN, LogbookFixture.time(4, 23, 30), LogbookFixture.time(5, 0, 30), 2000));
        mFixture.insert(mFixture.ride(LogbookFixture.VIN, LogbookFixture.time(5, 8, 0), LogbookFixture.time(5, 9, 0), 3000));
        mFixture.insert(mFixture.ride(LogbookFixture.OTHER_VIN, LogbookFixture.time(5, 10, 0), LogbookFixture.time(5, 11, 0), 4000));
        mFixture.insert(mFixture.ride("TMBJJ7NS0J8000003", LogbookFixture.time(5, 12, 0), LogbookFixture.time(5, 13, 0), 5000));
        // no VIN, too short, hidden by the drive addon, deleted from the logbook
        mFixture.insert(mFixture.ride("", LogbookFixture.time(5, 14, 0), LogbookFixture.time(5, 15, 0), 6000));
        // At 99 this ride is dropped while the 1000 ride is kept, so the loader's minimum distance
        // lies above 99 and at most 1000.
        mFixture.insert(mFixture.ride(LogbookFixture.VIN, LogbookFixture.time(5, 16, 0), LogbookFixture.time(5, 17, 0), 99));
        // is_visible is the drive addon's flag and logbookVisible is the logbook's own; each one
        // alone hides a ride, as the 7000 and 8000 rides show by never being listed.
        ContentValues hidden = mFixture.ride(LogbookFixture.VIN, LogbookFixture.time(5, 18, 0), LogbookFixture.time(5, 19, 0), 7000);
        hidden.put("is_visible", false);
        mFixture.insert(hidden);
        ContentValues deleted = mFixture.ride(LogbookFixture.VIN, LogbookFixture.time(5, 20, 0), LogbookFixture.time(5, 21, 0), 8000);
        deleted.put("logbookVisible", false);
        mFixture.insert(deleted);
    }

    /**
     * Loads synchronously, so the result is ready without a looper, and maps each loaded ride to
     * its distance in the loader's order.
     */
    private static List<Double> distances(RidesLoader loader) {
        loader.loadInBackground();
        List<Double> distances = new ArrayList<>();
        for (RideEntry ride : loader.getRides()) {
            distances.add(ride.getDistance());
        }
        return distances;
    }

    /**
     * Wraps each car in a CheckableCarEntity, and a fresh one counts as checked: cars(mCar) alone
     * limits the list to that car's three rides.
     */
    private static ArrayList<CheckableCarEntity> cars(CarEntity... cars) {
        ArrayList<CheckableCarEntity> list = new ArrayList<>();
        for (CarEntity car : cars) {
            list.add(new CheckableCarEntity(car));
        }
        return list;
    }

    @Test
    public void withoutFiltersAllLogbookRidesOfExistingCarsNewestFirst() {
        // A null car list means no car filter. Only four of the nine rides survive, ordered by
        // start time with the latest first, from 4000 (the 5th at 10:00) down to 1000 (the 3rd).
        assertEquals(List.of(4000d, 3000d, 2000d, 1000d), distances(new RidesLoader(mContext, null)));
    }

    @Test
    public void onlyCheckedCarsAreListed() {
        assertEquals(List.of(3000d, 2000d, 1000d), distances(new RidesLoader(mContext, cars(mCar))));
        ArrayList<CheckableCarEntity> both = cars(mCar, mOther);
        // Unchecking the first entry leaves only the other car's single ride, so an unchecked car
        // is left out rather than the whole list being ignored.
        both.get(0).setChecked(false);
        assertEquals(List.of(4000d), distances(new RidesLoader(mContext, both)));
        // no car checked is no car filter
        both.get(1).setChecked(false);
        // With both entries unchecked, the count is back to the four of the unfiltered case.
        assertEquals(4, distances(new RidesLoader(mContext, both)).size());
    }

    @Test
    public void aRangeKeepsRidesThatStartAndEndInsideIt() {
        // the 5th, as the rides screen asks for it: from midnight to the next midnight
        long start = LogbookFixture.time(5, 0, 0);
        long end = LogbookFixture.time(6, 0, 0);
        // The 2000 ride ends inside this day but started on the 4th, so only the 3000 ride of the
        // selected car is kept.
        assertEquals(List.of(3000d), distances(new RidesLoader(mContext, cars(mCar), start, end)));
        // an open end or an open start
        assertEquals(List.of(3000d), distances(new RidesLoader(mContext, cars(mCar), start, -1)));
        // The end falls at 01:00 on the 5th. The 2000 ride (ended 00:30) and the 1000 ride (the
        // 3rd) both end before it, while the 3000 ride starting at 08:00 falls outside.
        List<Double> untilThe5th = distances(new RidesLoader(mContext, cars(mCar), -1, start + 3600000));
        assertEquals(List.of(2000d, 1000d), untilThe5th);
    }

    @Test
    public void aReloadAfterTheLastRideIsDeletedListsNone() {
        RidesLoader loader = new RidesLoader(mContext, cars(mOther));
        assertEquals(List.of(4000d), distances(loader));
        // the only ride of the car is deleted from the logbook, and the list reloads
        ContentValues deleted = new ContentValues();
        deleted.put("logbookVisible", false);
        mContext.getContentResolver().update(RideEntry.CONTENT_URI, deleted, "vin = ?",
                new String[] {LogbookFixture.OTHER_VIN});
        // Loading again with the same loader replaces the earlier result, so the list is empty
        // instead of still holding the 4000 ride.
        assertEquals(List.of(), distances(loader));
    }
}
