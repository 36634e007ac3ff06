/*
 * Checks how Clusterizer groups stations by distance. It takes a station list and a merge flag,
 * and the threshold is set with setThreshold before start(). getGroups then returns the clusters
 * in the order their first members appear in the list. Each Cluster exposes its members, its
 * cheapest priced station and a center.
 */
package cz.beldavik.oneapp.clevertanken.ct.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import de.lansavia.clevertankenlibrary.models.Spritpreis;
import de.lansavia.clevertankenlibrary.models.Spritsorte;
import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClusterizerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Each station gets one Diesel price, fuel type 3. A price of 0 marks a station without a
     * price in the first test.
     */
    private Tankstelle station(int id, float lat, float lon, float price) {
        List<Spritpreis> prices = new ArrayList<>();
        prices.add(new Spritpreis(new Spritsorte(3, "Diesel", 3, "Diesel"), price, false, new Date(), new Date(),
                new Date(), null, null));
        return new Tankstelle(mContext, id, "Station " + id, "Brand", "Street", "10115", "Berlin", "DE", 0, true, null,
                lat, lon, prices, -1, null, null);
    }

    /**
     * Ids come out in the cluster's own member order, so the assertions also check that order.
     */
    private static List<Integer> ids(Cluster cluster) {
        List<Integer> ids = new ArrayList<>();
        for (Tankstelle tankstelle : cluster.getMembers()) {
            ids.add(tankstelle.getId());
        }
        return ids;
    }

    @Test
    public void stationsWithinTheThresholdShareAClusterAndTheCheapestPricedOneRepresentsIt() {
        // 1 and 2 lie about 500 m apart, 3 about 700 m from 1; 4 is some 10 km away
        Tankstelle first = station(1, 52.5200f, 13.4050f, 1.659f);
        Tankstelle second = station(2, 52.5245f, 13.4050f, 0f);
        Tankstelle third = station(3, 52.5200f, 13.4153f, 1.619f);
        Tankstelle far = station(4, 52.6100f, 13.4050f, 1.499f);
        // With false there is no merging pass, so the groups are exactly what the scan produces.
        Clusterizer clusterizer = new Clusterizer(Arrays.asList(first, second, third, far), false);
        clusterizer.setThreshold(Clusterizer.DISTANCE_LEVEL_1);

        clusterizer.start();

        List<Cluster> groups = clusterizer.getGroups();
        assertEquals(2, groups.size());
        assertEquals(Arrays.asList(1, 2, 3), ids(groups.get(0)));
        assertEquals(Arrays.asList(4), ids(groups.get(1)));
        // the station without a price never represents its cluster
        assertSame(third, groups.get(0).cheapestGasStation());
        // The center latitude matches the mean of the members' latitudes: (52.5200 + 52.5245 +
        // 52.5200) / 3 = 52.5215.
        assertEquals(52.5215f, (float) groups.get(0).getCenter().latitude, 0.0001f);
    }

    @Test
    public void aStationThatWouldPullTheCenterAwayFromAMemberStartsItsOwnCluster() {
        // each of 2 and 3 is 900 m from 1 but 1800 m from each other
        Tankstelle first = station(1, 52.5200f, 13.4050f, 1.6f);
        // After 1 and 2 join, the cluster's center moves toward 2. Station 3 is 900 m from 1 but
        // 1800 m from 2, so it is not added to that cluster and starts its own.
        Tankstelle east = station(2, 52.5200f, 13.4183f, 1.6f);
        Tankstelle west = station(3, 52.5200f, 13.3917f, 1.6f);
        Clusterizer clusterizer = new Clusterizer(Arrays.asList(first, east, west), false);
        clusterizer.setThreshold(Clusterizer.DISTANCE_LEVEL_1);

        clusterizer.start();

        assertEquals(2, clusterizer.getGroups().size());
        assertEquals(Arrays.asList(1, 2), ids(clusterizer.getGroups().get(0)));
        assertEquals(Arrays.asList(3), ids(clusterizer.getGroups().get(1)));
    }

    @Test
    public void mergingJoinsClustersWhoseCentersLieWithinHalfTheThreshold() {
        // 3 is about 130 m from 1, but is scanned from the cluster of the far station 2 first and
        // so starts a cluster of its own, which merging then joins to the cluster of 1
        Tankstelle a = station(1, 52.5200f, 13.4050f, 1.6f);
        Tankstelle b = station(2, 52.5200f, 13.4400f, 1.6f);
        Tankstelle c = station(3, 52.5200f, 13.4069f, 1.6f);

        // The same list is clustered twice, and only the merge flag changes. Without merging each
        // station ends in a cluster of its own, giving 3. With merging, the clusters of 1 and 3
        // become one, whose members keep the order 1, 3.
        Clusterizer unmerged = new Clusterizer(Arrays.asList(a, b, c), false);
        unmerged.setThreshold(Clusterizer.DISTANCE_LEVEL_0);
        unmerged.start();
        Clusterizer merged = new Clusterizer(Arrays.asList(a, b, c), true);
        merged.setThreshold(Clusterizer.DISTANCE_LEVEL_0);
        merged.start();

        assertEquals(3, unmerged.getGroups().size());
        assertEquals(2, merged.getGroups().size());
        assertEquals(Arrays.asList(1, 3), ids(merged.getGroups().get(0)));
        assertEquals(Arrays.asList(2), ids(merged.getGroups().get(1)));
    }
}
