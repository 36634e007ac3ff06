/*
 * Tests how Favoriten keeps an ordered list of favourite records, made of stations and named
 * groups, where each group owns the stations that follow it up to the next group. setUp takes the
 * instance from getInstance and clears it, so each test starts from an empty list.
 */
package de.lansavia.clevertankenlibrary.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritenTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private Favoriten mFavoriten;

    @Before
    public void setUp() {
        mFavoriten = Favoriten.getInstance(mContext);
        // Needed because getInstance can hand back the same instance across tests, and its records
        // are stored.
        mFavoriten.clearAll();
    }

    private static Tankstelle station(int id) {
        Tankstelle tankstelle = new Tankstelle();
        tankstelle.setId(id);
        return tankstelle;
    }

    private static Group group(String name) {
        Group group = new Group();
        group.setName(name);
        return group;
    }

    @Test
    public void newStationGoesAheadOfTheFirstGroupAndGroupsCollectTheStationsAfterThem() {
        mFavoriten.favoritHinzufuegen(station(1));
        mFavoriten.favoritHinzufuegen(group("Work"));
        mFavoriten.addAll(Arrays.<FavoriteRecord>asList(station(2), station(3)));
        // Trace: station 1 gives [1]; the group gives [1, Work]; addAll puts 2 and 3 after Work,
        // so Work holds them. Station 4 is inserted before Work rather than appended, because
        // appended it would join Work.
        mFavoriten.favoritHinzufuegen(station(4));

        // reloaded from the stored JSON: the types survive and the order is 1, 4, Work, 2, 3
        List<FavoriteRecord> records = mFavoriten.getRecords();
        assertEquals(5, records.size());
        assertEquals(1, ((Tankstelle) records.get(0)).getId());
        assertEquals(4, ((Tankstelle) records.get(1)).getId());
        assertTrue(records.get(2) instanceof Group);
        assertEquals(Arrays.asList(2, 3), ((Group) records.get(2)).getItemsID());
        // getFavoriten lists station ids in record order and skips groups, and getAnzahlFavoriten
        // leaves the group out of the count as well.
        assertEquals(Arrays.asList(1, 4, 2, 3), mFavoriten.getFavoriten());
        assertTrue(mFavoriten.istFavorit(3));
        assertEquals(4, mFavoriten.getAnzahlFavoriten());
    }

    @Test
    public void deletingAGroupMovesItsStationsToTheUngroupedBlock() {
        mFavoriten.addAll(Arrays.<FavoriteRecord>asList(station(1), group("A"), station(2), group("B"), station(3)));

        // getGroups().get(0) is A. Deleting it turns [1, A, 2, B, 3] into [1, 2, B, 3], and B
        // still holds only station 3.
        mFavoriten.deleteGroup(mFavoriten.getGroups().get(0));

        List<FavoriteRecord> records = mFavoriten.getRecords();
        assertEquals(1, ((Tankstelle) records.get(0)).getId());
        assertEquals(2, ((Tankstelle) records.get(1)).getId());
        assertEquals("B", ((Group) records.get(2)).getName());
        assertEquals(Arrays.asList(3), ((Group) records.get(2)).getItemsID());
    }
}
