/*
 * Checks how favourites and price deals move between the phone app's content providers and the
 * local stores. Each test fills the providers installed in setUp with rows, then runs a
 * synchronize, add or remove call on SynchronizeFavoritesManager or SynchronizeDealManager. It
 * then reads back either the Favoriten store or the provider rows. Favoriten is obtained through
 * getInstance and keeps its contents between tests, so setUp empties it before every test.
 */
package cz.beldavik.oneapp.clevertanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.lansavia.clevertankenlibrary.models.Campaign;
import de.lansavia.clevertankenlibrary.models.FavoriteRecord;
import de.lansavia.clevertankenlibrary.models.Favoriten;
import de.lansavia.clevertankenlibrary.models.Group;
import de.lansavia.clevertankenlibrary.models.PriceCampaignWithLabel;
import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneAppProvider;

/**
 * Favourites and deals mirrored from the fuel-price phone app's providers.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeManagersTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private PhoneAppProvider mFavorites;
    private PhoneAppProvider mDeals;

    @Before
    public void setUp() {
        // Each test gets new providers, so rows added by one test never reach the next. The
        // returned handles are how tests add rows and read back what the managers wrote.
        mFavorites = PhoneAppProvider.installFavorites();
        mDeals = PhoneAppProvider.installDeals();
        Favoriten.getInstance(mContext).clearAll();
    }

    /**
     * Only the id is set, and the favourite and deal calls in these tests are checked against that
     * id alone.
     */
    private static Tankstelle station(int id) {
        Tankstelle tankstelle = new Tankstelle();
        tankstelle.setId(id);
        return tankstelle;
    }

    @Test
    public void favoritesAreImportedInTheProviderOrderWithTheirGroups() {
        // Rows are (position, type, name, id). The group row at position 1 is followed by two
        // stations, and the expected result assigns both to it. Records therefore hold three
        // stations plus the group, 4 entries, while getFavoriten lists only the station ids in
        // provider order. The "GASSTATION" row shows that the type is matched regardless of case.
        mFavorites.addRow(0, "gasstation", null, 1004);
        mFavorites.addRow(1, "Group", "Work", 0);
        mFavorites.addRow(2, "GASSTATION", null, 1002);
        mFavorites.addRow(3, "gasstation", null, 1001);

        SynchronizeFavoritesManager.synchronize(mContext, false);

        Favoriten favoriten = Favoriten.getInstance(mContext);
        List<FavoriteRecord> records = favoriten.getRecords();
        assertEquals(4, records.size());
        assertEquals(Arrays.asList(1004, 1002, 1001), favoriten.getFavoriten());
        Group work = (Group) records.get(1);
        assertEquals("Work", work.getName());
        assertEquals(Arrays.asList(1002, 1001), work.getItemsID());
    }

    @Test
    public void aRowOfUnknownTypeKeepsTheFavoritesAlreadyStored() {
        // 1003 is stored before the import. The "folder" row is not a known type, so the import is
        // expected to be dropped as a whole, including the valid 1001 row before it, and only 1003
        // remains.
        Favoriten.getInstance(mContext).favoritHinzufuegen(station(1003));
        mFavorites.addRow(0, "gasstation", null, 1001);
        mFavorites.addRow(1, "folder", "Trips", 0);

        SynchronizeFavoritesManager.synchronize(mContext, false);

        assertEquals(Arrays.asList(1003), Favoriten.getInstance(mContext).getFavoriten());
    }

    @Test
    public void favoritesAreImportedOnAPhoneSetToTurkish() {
        Locale before = Locale.getDefault();
        // In a Turkish locale, changing the case of "i" gives a dotted or dotless letter, so a
        // type comparison that uses the default locale would not recognise "gasstation". The
        // finally block restores the locale so later tests run as before.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            mFavorites.addRow(0, "gasstation", null, 1004);
            mFavorites.addRow(1, "gasstation", null, 1001);

            SynchronizeFavoritesManager.synchronize(mContext, false);
        } finally {
            Locale.setDefault(before);
        }

        assertEquals(Arrays.asList(1004, 1001), Favoriten.getInstance(mContext).getFavoriten());
    }

    @Test
    public void addedAndRemovedFavoritesAreWrittenBackToThePhoneApp() {
        // Each call returns true once written through. After adding 1002 and 1005 and removing
        // 1002, the provider must hold only the row for 1005.
        assertTrue(SynchronizeFavoritesManager.addFavoriteTankstelle(mContext, station(1002), false));
        assertTrue(SynchronizeFavoritesManager.addFavoriteTankstelle(mContext, station(1005), false));
        assertTrue(SynchronizeFavoritesManager.removeFavoriteTankstelle(mContext, station(1002), false));

        assertEquals(1, mFavorites.getRows().size());
        assertEquals(1005, mFavorites.getRows().get(0).get("id"));
    }

    @Test
    public void dealsAreKnownByTheirCouponPageAndSavedOrRemovedThroughThePhoneApp() {
        Campaign stored = campaign("deal-1", "/deals/1003.html");
        Campaign other = campaign("deal-2", "/deals/1001.html");
        // The row is (campaign id, coupon page, station id, fuel type 3). Synchronize loads it
        // into the manager, after which only the matching campaign counts as known.
        mDeals.addRow("deal-1", "/deals/1003.html", 1003, 3);
        SynchronizeDealManager manager = SynchronizeDealManager.getInstance();

        assertTrue(manager.synchronize(mContext, false));
        assertTrue(manager.hasDeal(stored));
        assertFalse(manager.hasDeal(other));

        // Adding the second deal for fuel type 3 writes another provider row, giving 2.
        assertTrue(manager.addDeal(mContext, station(1001), other, 3, false));
        assertTrue(manager.hasDeal(other));
        assertEquals(2, mDeals.getRows().size());

        // a deal saved for another fuel type is not removed
        assertFalse(manager.removeDeal(mContext, station(1003), stored, 5, false));
        // Removing with the fuel type the deal was saved under succeeds and leaves only the deal
        // added above.
        assertTrue(manager.removeDeal(mContext, station(1003), stored, 3, false));
        assertFalse(manager.hasDeal(stored));
        assertEquals(1, mDeals.getRows().size());
    }

    @Test
    public void aDealRowWithoutCouponPageDoesNotHideTheOtherDeals() {
        Campaign stored = campaign("deal-1", "/deals/1003.html");
        // The row without a coupon page comes first, so the stored deal is found only if
        // synchronize carries on past that row.
        mDeals.addRow("deal-2", null, 1001, 3);
        mDeals.addRow("deal-1", "/deals/1003.html", 1003, 3);
        SynchronizeDealManager manager = SynchronizeDealManager.getInstance();

        assertTrue(manager.synchronize(mContext, false));
        assertTrue(manager.hasDeal(stored));
    }

    /**
     * Only the id and the coupon page differ between the campaigns the tests build; the logo,
     * dates and prices are the same each time.
     */
    private static Campaign campaign(String id, String htmlUrl) {
        return new PriceCampaignWithLabel(id, Campaign.CampaignType.PRICE_W_LABEL, htmlUrl, "/logos/deal.png", "",
                new Date(), new Date(), true, 1.649f, 0.04f, true);
    }
}
