/*
 * Tests the backend JSON parsing, with Robolectric supplying an application Context. parse turns a
 * station-search answer into a GasStationResponse, parseStationDetail turns a detail answer into
 * StationDetail objects, and DateParser reads the timestamp strings these answers carry. Answers
 * are built as strings by station, and glue supplies the ParserGlue whose getVeralteteAnzeigen
 * value decides whether closed stations are kept.
 */
package de.lansavia.clevertankenlibrary.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.lansavia.clevertankenlibrary.ParserGlue;
import de.lansavia.clevertankenlibrary.models.FuelPrice;
import de.lansavia.clevertankenlibrary.models.GlobaleKampagne;
import de.lansavia.clevertankenlibrary.models.StationDetail;
import de.lansavia.clevertankenlibrary.models.Tankstelle;
import de.lansavia.clevertankenlibrary.models.advertisment.Advertisement;
import de.lansavia.clevertankenlibrary.models.comparator.FuelPriceComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Builds one station object of the search answer. id is spliced in unquoted, so it stays a
     * JSON number. open becomes the geoeffnet boolean, and price is always quoted, so passing
     * "null" yields the text null rather than a JSON null. Keys such as marke.name are flat keys
     * containing a dot, not nested objects.
     */
    private static String station(String id, String brand, boolean open, double lat, double lon, String price) {
        return "{\"id\":" + id + ",\"name\":\"Station " + id + "\",\"marke.name\":\"" + brand + "\","
                + "\"strasse\":\"Hauptstr. 1\",\"plz\":\"10115\",\"stadt\":\"Berlin\",\"land\":\"DE\",\"order_crit\":0,"
                + "\"oeffnungszeiten\":{\"geoeffnet\":" + open + ",\"naechste_oeffnungszeit\":\"null\"},"
                + "\"position\":{\"lat\":" + lat + ",\"lon\":" + lon + "},"
                + "\"preis\":{\"preis\":\"" + price + "\",\"zeitstempel\":\"2026-12-17T08:00:00+01:00\","
                + "\"aenderungszeitpunkt\":\"2026-12-17T07:30:00+01:00\",\"gueltig_bis\":\"null\",\"mts_k_preis\":true,"
                + "\"spritsorte\":{\"id\":3,\"name\":\"Diesel\",\"spritsortengruppe.id\":3,\"spritsortengruppe.name\":\"Diesel\"}}}";
    }

    /**
     * ParserGlue stub whose ad and campaign callbacks do nothing, so only veraltete matters. With
     * 0, parse drops closed stations; with 1 it keeps them, as the first two tests show.
     */
    private static ParserGlue glue(final int veraltete) {
        return new ParserGlue() {
            @Override
            public void setAdvertisement(Advertisement.AdPlacement placement, Advertisement advertisement) {
            }

            @Override
            public void clearAdvertisement(Advertisement.AdPlacement placement) {
            }

            @Override
            public void setKampagne(GlobaleKampagne kampagne) {
            }

            @Override
            public int getVeralteteAnzeigen() {
                return veraltete;
            }
        };
    }

    @Test
    public void parseKeepsOpenStationsSkipsBrokenOnesAndMeasuresDistance() {
        // Four entries: open station 1, an entry with only id and name, closed station 3, and open
        // station 4 whose price is the text null.
        String json = "{\"tankstellen\":[" + station("1", "Aral", true, 52.53, 13.38, "1.459") + ","
                + "{\"id\":2,\"name\":\"broken\"}" + ","
                + station("3", "Esso", false, 52.52, 13.40, "1.399") + ","
                + station("4", "Jet", true, 52.50, 13.40, "null") + "]}";

        // The search point 52.52/13.40 lies 0.01 degree south and 0.02 degree east of station 1,
        // roughly 1.1 km and 1.35 km, so about 1.75 km in all. That is why the check uses a 1000
        // to 3000 m window rather than an exact value.
        GasStationResponse response = new JsonParser().parse(mContext, glue(0), json, 52.52f, 13.40f, false);

        List<Tankstelle> stations = response.getTankstelles();
        // the broken entry is skipped and the closed one is left out while outdated are hidden
        assertEquals(2, stations.size());
        assertEquals(1, stations.get(0).getId());
        assertEquals(1.459f, stations.get(0).getAktuellerPreis().getPreis(), 0.0001f);
        assertTrue(stations.get(0).getDistanceInt() > 1000 && stations.get(0).getDistanceInt() < 3000);
        // the literal "null" price means no price
        assertEquals(4, stations.get(1).getId());
        assertFalse(stations.get(1).hatGueltigenPreis());
    }

    @Test
    public void parseKeepsClosedStationsWhenOutdatedAreShownAndLeavesDistanceUnknownWithoutPosition() {
        String json = "{\"tankstellen\":[" + station("3", "Esso", false, 52.52, 13.40, "1.399") + "]}";

        // Here the position is 0/0 and veraltete is 1, so the closed station survives and the test
        // expects -1 as its distance.
        GasStationResponse response = new JsonParser().parse(mContext, glue(1), json, 0f, 0f, false);

        assertEquals(1, response.getTankstelles().size());
        assertEquals(-1, response.getTankstelles().get(0).getDistanceInt());
    }

    @Test
    public void parseFailsWithoutStationArrayOrWithBadJson() {
        // A missing tankstellen array, unparseable text and null input each make parse return
        // null, not an empty response.
        assertNull(new JsonParser().parse(mContext, glue(0), "{\"fehler\":1}", 1f, 1f, false));
        assertNull(new JsonParser().parse(mContext, glue(0), "not json", 1f, 1f, false));
        assertNull(new JsonParser().parse(mContext, glue(0), null, 1f, 1f, false));
    }

    @Test
    public void stationDetailKeepsValidPricesInFuelOrder() {
        String json = "[{\"fuelstation_id\":7,\"name\":\"Station 7\",\"brand\":{\"id\":1,\"name\":\"Aral\"},"
                + "\"street\":\"Hauptstr. 1\",\"zip\":\"10115\",\"city\":\"Berlin\",\"lat\":52.53,\"lon\":13.38,"
                + "\"prices\":["
                + "{\"price\":\"1.799\",\"fuel_type\":{\"id\":7,\"name\":\"Super E5\",\"group\":{\"id\":7,\"name\":\"Super E5\"}}},"
                + "{\"price\":\"0\",\"fuel_type\":{\"id\":6,\"name\":\"SuperPlus\",\"group\":{\"id\":6,\"name\":\"SuperPlus\"}}},"
                + "{\"price\":\"\",\"fuel_type\":{\"id\":5,\"name\":\"Super E10\",\"group\":{\"id\":5,\"name\":\"Super E10\"}}},"
                + "{\"price\":\"1.739\",\"fuel_type\":{\"id\":5,\"name\":\"Super E10\",\"group\":{\"id\":5,\"name\":\"Super E10\"}}},"
                + "{\"price\":\"1.659\",\"fuel_type\":{\"id\":3,\"name\":\"Diesel\",\"group\":{\"id\":3,\"name\":\"Diesel\"}}}]}]";

        // Of the five prices, the "0" and the empty string are expected to be dropped, which
        // leaves Diesel, Super E10 and Super E5. The empty E10 entry shows that a bad price does
        // not hide a valid one of the same fuel.
        List<StationDetail> details = new JsonParser().parseStationDetail(json, 52.52f, 13.40f);

        StationDetail detail = details.get(0);
        assertEquals("Aral", detail.getBrand().getName());
        assertTrue(detail.getCurrentDistance() > 1000);
        // Copied into an ArrayList so that Collections.sort works on a list this test owns,
        // whatever collection getValidPrices returns.
        List<FuelPrice> prices = new ArrayList<>(detail.getValidPrices());
        Collections.sort(prices, new FuelPriceComparator());
        assertEquals(3, prices.size());
        assertEquals("1.659", prices.get(0).getPrice());
        assertEquals("1.739", prices.get(1).getPrice());
        assertEquals("1.799", prices.get(2).getPrice());
    }

    @Test
    public void stationDetailOfAnEmptyAnswerIsAnEmptyList() {
        assertTrue(new JsonParser().parseStationDetail("", 52.52f, 13.40f).isEmpty());
    }

    @Test
    public void dateParserReadsOffsetsAndTreatsNullTextAsNoDate() {
        assertNull(DateParser.parse("null", true));
        assertNull(DateParser.parse("", false));
        // The expected milliseconds are the local time minus the +01:00 offset, so a parser that
        // ignored the offset would be off by 3,600,000.
        assertEquals(1797487200000L, DateParser.parse("2026-12-17T07:00:00+01:00", true).getTime());
        // A day-first dotted form is not the ISO form the parser reads, so it yields null instead
        // of a date.
        assertNull(DateParser.parse("17.12.2026", false));
    }
}
