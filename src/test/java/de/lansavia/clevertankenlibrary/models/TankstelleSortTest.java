/*
 * Tests the three Tankstelle comparators on stations that differ only in the field each one sorts
 * by. station gives every station one Diesel price, the same position and the distance passed in,
 * so each sort depends on nothing but its own key.
 */
package de.lansavia.clevertankenlibrary.models;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TankstelleSortTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private Tankstelle station(int id, String brand, String name, float price, float distance) {
        List<Spritpreis> prices = new ArrayList<>();
        // This single Spritpreis is the station's only price; a price of 0 is what makes station 2
        // in the price test count as having none.
        prices.add(new Spritpreis(new Spritsorte(3, "Diesel", 3, "Diesel"), price, false, new Date(), new Date(),
                new Date(), null, null));
        return new Tankstelle(mContext, id, name, brand, "Street", "10115", "Berlin", "DE", 0, true, null,
                52.5f, 13.4f, prices, distance, null, null);
    }

    private static List<Integer> ids(List<Tankstelle> stations) {
        List<Integer> ids = new ArrayList<>();
        for (Tankstelle tankstelle : stations) {
            ids.add(tankstelle.getId());
        }
        return ids;
    }

    @Test
    public void priceSortPutsCheapestFirstAndStationsWithoutPriceLast() {
        List<Tankstelle> stations = new ArrayList<>(Arrays.asList(
                station(1, "Aral", "", 1.559f, 100), station(2, "Esso", "", 0f, 200),
                station(3, "Jet", "", 1.499f, 300), station(4, "Shell", "", 1.529f, 400)));

        Collections.sort(stations, Tankstelle.sortByPrice());

        // Ascending prices 1.499, 1.529 and 1.559 give 3, 4, 1. Station 2, priced 0, goes after
        // them instead of first.
        assertEquals(Arrays.asList(3, 4, 1, 2), ids(stations));
    }

    @Test
    public void distanceSortPutsNearestFirst() {
        List<Tankstelle> stations = new ArrayList<>(Arrays.asList(
                station(1, "Aral", "", 1.5f, 2500), station(2, "Esso", "", 1.5f, 800), station(3, "Jet", "", 1.5f, 12000)));

        Collections.sort(stations, Tankstelle.sortByDistance());

        assertEquals(Arrays.asList(2, 1, 3), ids(stations));
        // A distance under a kilometre is expected as whole metres with an m suffix.
        assertEquals("800 m", stations.get(0).getEntfernung());
    }

    @Test
    public void nameSortUsesBrandThenOwnNameIgnoringCase() {
        List<Tankstelle> stations = new ArrayList<>(Arrays.asList(
                station(1, "Esso", "Zentrum", 1.5f, 1), station(2, "", "bft Nord", 1.5f, 1),
                station(3, "aral", "Ost", 1.5f, 1), station(4, "Jet", "Alpha", 1.5f, 1)));

        Collections.sort(stations, Tankstelle.sortByName());

        // Keys compare case-insensitively: aral, then bft Nord for station 2 (its empty brand
        // leaves its own name to decide), then Esso, then Jet. A case-sensitive order would move
        // aral and bft Nord behind Jet.
        assertEquals(Arrays.asList(3, 2, 1, 4), ids(stations));
    }
}
