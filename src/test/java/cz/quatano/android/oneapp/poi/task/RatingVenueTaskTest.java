/*
 * Runs the rating task on venues that carry only an id, and checks both the rating it writes back
 * and which venues it reports through its callback. Each run goes through the load helper, which
 * pumps the main looper until the task finishes. The success test uses the provider's shared
 * service, and the failure test adds one built against an address with nothing listening. All
 * reports collect in one list per test instance, so counts add up across successive loads.
 */
package cz.quatano.android.oneapp.poi.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import cz.quatano.android.oneapp.poi.model.entity.foursquare.Venue;
import cz.quatano.android.oneapp.poi.service.FourSquareService;
import cz.quatano.android.oneapp.poi.service.RetrofitServiceProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacements.Servers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The rating of a listed venue, loaded from its detail: the lists show stars once it has one,
 * and ask no more for a venue that has none, but ask again after a failed request.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingVenueTaskTest {

    /**
     * Filled by the task's callback and read by the test thread; the copy-on-write list keeps
     * those reads consistent whichever thread the callback runs on.
     */
    private final List<Venue> mRefreshed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Servers.start();
    }

    private static Venue venue(String id) {
        Venue venue = new Venue();
        venue.setId(id);
        return venue;
    }

    /**
     * Polls every 10 ms, idling the main looper each time so that work posted to it, such as the
     * task's completion, gets run; if FINISHED is not reached within 10 seconds the test fails.
     */
    private RatingVenueTask load(Venue venue, FourSquareService service) throws Exception {
        RatingVenueTask task = new RatingVenueTask(venue, service, mRefreshed::add);
        task.execute();
        long end = System.currentTimeMillis() + 10000;
        while (task.getStatus() != AsyncTask.Status.FINISHED) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task;
    }

    @Test
    public void ratingOfTheDetailIsWrittenIntoTheListedVenue() throws Exception {
        FourSquareService service = RetrofitServiceProvider.getFourSquareServiceInstance();

        Venue rated = venue("5b0000000000000000000004");
        load(rated, service);
        // The service answers 8.9 for this id, and the report is the very venue object that was
        // passed in, not a copy.
        assertEquals(8.9, rated.getRating(), 0);
        assertEquals(1, mRefreshed.size());
        assertSame(rated, mRefreshed.get(0));

        // a venue without a rating is reported as such, so that it is not asked for again
        Venue unrated = venue("5b0000000000000000000006");
        load(unrated, service);
        assertNull(unrated.getRating());
        // The list is shared by both loads, so the second report sits at index 1.
        assertEquals(2, mRefreshed.size());
        assertSame(unrated, mRefreshed.get(1));
    }

    @Test
    public void failedRequestReportsNothing() throws Exception {
        // an id the service refuses
        load(venue("unknown"), RetrofitServiceProvider.getFourSquareServiceInstance());
        // no server at all
        FourSquareService down = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("http://127.0.0.1:9/v2/")
                .build()
                .create(FourSquareService.class);
        Venue venue = venue("5b0000000000000000000004");
        load(venue, down);
        // Neither failure writes a rating or calls back; if the list is not empty, its contents
        // become the assertion message.
        assertNull(venue.getRating());
        assertTrue(mRefreshed.toString(), mRefreshed.isEmpty());
    }
}
