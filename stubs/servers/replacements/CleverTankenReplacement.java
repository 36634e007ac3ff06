/*
 * Stands in for the fuel price backend that the fuel prices addon's library (clevertankenlibrary
 * BackendCaller) calls at https://secure.clever-tanken.de/api/, and for the web host
 * https://www.clever-tanken.de (http:// for logos) that serves coupon pages and logos. It answers
 * over the stations and places of clevertanken.json beside this file:
 *   GET /secure.clever-tanken.de/api/preise-abrufen/v1        stations around lat/lon or a place
 *       (ort) within radius km, or the stations of idlist (favourites), each with its price for
 *       the fuel group spritsortengruppe ("null" where the station has none); the order is
 *       the price, cheapest first (no price last), then the distance; at most limit;
 *   GET /secure.clever-tanken.de/api/preise-abrufen-map/v1    stations in the map area from the
 *       near-left corner lat/lon over width/height degrees, in the same shape;
 *   GET /secure.clever-tanken.de/api/station-details/v1       the detail of station id, with all
 *       its prices and opening hours;
 *   GET /www.clever-tanken.de/deals/ID.html                   the coupon page of a station's deal
 *       (dealPage gives a deal's page by its campaign id, for the phone app's deals stand-in);
 *   GET /www.clever-tanken.de/logos/...                       a logo (the app's placeholder PNG).
 * Every API call must carry the header X-CT-HMAC "KEY HMAC", the HmacSHA256 (hex) of the query
 * with the API key and secret as the app has them; otherwise 403.
 */
package replacements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CleverTankenReplacement implements HttpHandler {

    static final String API_HOST = "secure.clever-tanken.de";
    static final String WEB_HOST = "www.clever-tanken.de";

    private static final String DATA_FILE = "stubs/servers/replacements/clevertanken.json";
    private static final String LOGO_FILE = "src/main/res/drawable/ic_clevertanken.png";
    /** As in the app's clevertanken BuildConfig. */
    private static final String API_KEY = "YOUR_CLEVERTANKEN_API_KEY";
    private static final String API_SECRET = "YOUR_CLEVERTANKEN_API_SECRET";

    private static final String[] FUEL_NAMES = {"", "Autogas", "LKW-Diesel", "Diesel", "Bioethanol", "Super E10",
            "SuperPlus", "Super E5", "Erdgas", "Bio-Diesel", "Pflanzenoel", "Zweitakt", "Premium Diesel", "AdBlue"};
    private static final String[] WEEKDAYS = {"", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag",
            "Sonntag"};

    private JsonObject mData;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String fullPath = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                Exchanges.sendEmpty(exchange, 405);
            } else if (fullPath.startsWith("/" + API_HOST + "/")) {
                api(exchange, Exchanges.path(exchange, API_HOST));
            } else if (fullPath.startsWith("/" + WEB_HOST + "/")) {
                web(exchange, Exchanges.path(exchange, WEB_HOST));
            } else {
                Exchanges.sendEmpty(exchange, 404);
            }
        } catch (RuntimeException e) {
            Exchanges.send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String path) throws IOException {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (!signed(exchange.getRequestHeaders().getFirst("X-CT-HMAC"), rawQuery == null ? "" : rawQuery)) {
            Exchanges.sendEmpty(exchange, 403);
            return;
        }
        Map<String, String> query = Exchanges.query(exchange);
        switch (path) {
            case "/api/preise-abrufen/v1":
                search(exchange, query);
                break;
            case "/api/preise-abrufen-map/v1":
                mapSearch(exchange, query);
                break;
            case "/api/station-details/v1":
                details(exchange, query);
                break;
            default:
                Exchanges.sendEmpty(exchange, 404);
        }
    }

    private static boolean signed(String header, String payload) {
        if (header == null || !header.startsWith(API_KEY + " ")) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(API_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.US_ASCII))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(header.substring(API_KEY.length() + 1));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    // ---- preise-abrufen ---------------------------------------------------------------------

    private void search(HttpExchange exchange, Map<String, String> query) throws IOException {
        int group = intParam(query, "spritsortengruppe", -1);
        int limit = intParam(query, "limit", Integer.MAX_VALUE);
        List<JsonObject> found = new ArrayList<>();
        double lat = 0;
        double lon = 0;

        if (query.containsKey("idlist")) {
            Set<Integer> ids = new HashSet<>();
            for (String id : query.get("idlist").split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Integer.parseInt(id.trim()));
                }
            }
            for (JsonObject station : stations()) {
                if (ids.contains(station.get("id").getAsInt())) {
                    found.add(station);
                }
            }
        } else {
            if (query.containsKey("ort")) {
                JsonObject place = place(query.get("ort"));
                if (place == null) {
                    Exchanges.sendJson(exchange, 200, "{\"tankstellen\":[]}");
                    return;
                }
                lat = place.get("lat").getAsDouble();
                lon = place.get("lon").getAsDouble();
            } else if (query.containsKey("lat") && query.containsKey("lon")) {
                lat = Double.parseDouble(query.get("lat"));
                lon = Double.parseDouble(query.get("lon"));
            } else {
                Exchanges.sendEmpty(exchange, 400);
                return;
            }
            double radiusKm = Double.parseDouble(query.getOrDefault("radius", "5"));
            for (JsonObject station : stations()) {
                if (distanceKm(lat, lon, station) <= radiusKm) {
                    found.add(station);
                }
            }
        }
        Exchanges.sendJson(exchange, 200, answer(found, group, lat, lon, limit));
    }

    private void mapSearch(HttpExchange exchange, Map<String, String> query) throws IOException {
        int group = intParam(query, "spritsortengruppe", -1);
        int limit = intParam(query, "limit", Integer.MAX_VALUE);
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        double width = Double.parseDouble(query.get("width"));
        double height = Double.parseDouble(query.get("height"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject station : stations()) {
            double sLat = station.get("lat").getAsDouble();
            double sLon = station.get("lon").getAsDouble();
            if (sLat >= lat && sLat <= lat + height && sLon >= lon
                    && sLon <= lon + width) {
                found.add(station);
            }
        }
        Exchanges.sendJson(exchange, 200, answer(found, group, lat + height / 2, lon + width / 2, limit));
    }

    /** Cheapest first, stations without a price last, then the nearest. */
    private String answer(List<JsonObject> found, final int group, final double lat, final double lon, int limit) {
        found.sort(Comparator.<JsonObject>comparingDouble(s -> {
            Double price = price(s, group);
            return price == null || price <= 0 ? Double.MAX_VALUE : price;
        }).thenComparingDouble(s -> distanceKm(lat, lon, s)));

        JsonArray list = new JsonArray();
        for (int i = 0; i < found.size() && i < limit; i++) {
            list.add(listStation(found.get(i), group, i));
        }
        JsonObject root = new JsonObject();
        root.add("tankstellen", list);
        return root.toString();
    }

    private JsonObject listStation(JsonObject station, int group, int rank) {
        JsonObject json = new JsonObject();
        json.addProperty("id", station.get("id").getAsInt());
        json.addProperty("name", station.get("name").getAsString());
        json.addProperty("marke.name", station.get("brand").getAsString());
        json.addProperty("strasse", station.get("street").getAsString());
        json.addProperty("plz", station.get("zip").getAsString());
        json.addProperty("stadt", station.get("city").getAsString());
        json.addProperty("land", "DE");
        json.addProperty("order_crit", rank);

        boolean open = station.get("open").getAsBoolean();
        JsonObject hours = new JsonObject();
        hours.addProperty("geoeffnet", open);
        hours.addProperty("naechste_oeffnungszeit", open ? "null" : nextOpening(station));
        json.add("oeffnungszeiten", hours);

        JsonObject position = new JsonObject();
        position.addProperty("lat", station.get("lat").getAsDouble());
        position.addProperty("lon", station.get("lon").getAsDouble());
        json.add("position", position);

        Double price = price(station, group);
        String reported = iso(reportedAt(station));
        JsonObject preis = new JsonObject();
        preis.addProperty("preis", price == null ? "null" : String.format(Locale.US, "%.3f", price));
        preis.addProperty("zeitstempel", reported);
        preis.addProperty("aenderungszeitpunkt", reported);
        preis.addProperty("aenderungszeitpunkt_ct", reported);
        preis.addProperty("gueltig_bis", "null");
        preis.addProperty("mts_k_preis", station.get("mts").getAsBoolean());
        JsonObject sorte = new JsonObject();
        sorte.addProperty("id", group);
        sorte.addProperty("name", fuelName(group));
        sorte.addProperty("spritsortengruppe.id", group);
        sorte.addProperty("spritsortengruppe.name", fuelName(group));
        preis.add("spritsorte", sorte);
        json.add("preis", preis);

        if (station.has("campaign")) {
            json.add("campaign", campaign(station.getAsJsonObject("campaign")));
        }
        return json;
    }

    private static JsonObject campaign(JsonObject deal) {
        String validUntil = iso(new Date(System.currentTimeMillis() + deal.get("valid_hours").getAsLong() * 3600000L));
        JsonObject json = new JsonObject();
        json.addProperty("campaign_id", deal.get("id").getAsString());
        json.addProperty("campaign_typ", deal.get("type").getAsString());
        json.addProperty("counter_anzeigen", true);
        json.addProperty("html_url", deal.get("html_url").getAsString());
        json.addProperty("logo_android_header", "/logos/deal_header.png");
        json.addProperty("gueltig_bis", validUntil);
        json.addProperty("gueltig_bis_extended", validUntil);
        json.addProperty("tiefpreis", deal.get("low_price").getAsString());
        json.addProperty("rabatt", deal.get("discount").getAsString());
        json.addProperty("is_mirrorlink_compliant", deal.get("mirrorlink").getAsBoolean());
        return json;
    }

    // ---- station-details --------------------------------------------------------------------

    private void details(HttpExchange exchange, Map<String, String> query) throws IOException {
        int id = intParam(query, "id", -1);
        JsonObject station = null;
        for (JsonObject candidate : stations()) {
            if (candidate.get("id").getAsInt() == id) {
                station = candidate;
            }
        }
        if (station == null) {
            Exchanges.sendEmpty(exchange, 404);
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("fuelstation_id", id);
        json.addProperty("mts_id", "mts-" + id);
        json.addProperty("name", station.get("name").getAsString());
        if (!station.get("brand").getAsString().equals("null")) {
            JsonObject brand = new JsonObject();
            brand.addProperty("id", Math.abs(station.get("brand").getAsString().hashCode() % 1000));
            brand.addProperty("name", station.get("brand").getAsString());
            json.add("brand", brand);
        }
        json.addProperty("street", station.get("street").getAsString());
        json.addProperty("zip", station.get("zip").getAsString());
        json.addProperty("city", station.get("city").getAsString());
        json.addProperty("country", "DE");
        json.addProperty("lat", station.get("lat").getAsDouble());
        json.addProperty("lon", station.get("lon").getAsDouble());
        json.add("payment_methods", new JsonArray());

        JsonArray regular = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            JsonObject weekday = new JsonObject();
            weekday.addProperty("id", day);
            weekday.addProperty("name", WEEKDAYS[day]);
            JsonObject time = new JsonObject();
            time.add("weekday", weekday);
            time.addProperty("opening_at", station.get("opens").getAsString() + ":00");
            time.addProperty("closing_at", station.get("closes").getAsString() + ":00");
            regular.add(time);
        }
        JsonObject hours = new JsonObject();
        hours.addProperty("is_24_7", false);
        hours.addProperty("open_now", station.get("open").getAsBoolean());
        hours.addProperty("open_next", station.get("open").getAsBoolean() ? null : nextOpening(station));
        hours.add("regular_open", regular);
        json.add("opening_hours", hours);

        JsonArray fuelTypes = new JsonArray();
        JsonArray prices = new JsonArray();
        String reported = iso(reportedAt(station));
        for (Map.Entry<String, JsonElement> entry : station.getAsJsonObject("prices").entrySet()) {
            int group = Integer.parseInt(entry.getKey());
            JsonObject type = new JsonObject();
            type.addProperty("id", group);
            type.addProperty("name", fuelName(group));
            fuelTypes.add(type);

            JsonObject fuelType = new JsonObject();
            fuelType.addProperty("id", group);
            fuelType.addProperty("name", fuelName(group));
            fuelType.add("group", type);
            JsonObject price = new JsonObject();
            price.addProperty("price", String.format(Locale.US, "%.3f", entry.getValue().getAsDouble()));
            price.addProperty("is_mts", station.get("mts").getAsBoolean());
            price.addProperty("reported_at", reported);
            price.add("fuel_type", fuelType);
            prices.add(price);
        }
        json.add("fuel_types", fuelTypes);
        json.addProperty("updated_at", reported);
        json.add("prices", prices);

        JsonArray answer = new JsonArray();
        answer.add(json);
        Exchanges.sendJson(exchange, 200, answer.toString());
    }

    // ---- web host -----------------------------------------------------------------------------

    private void web(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("/logos/")) {
            Exchanges.send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(LOGO_FILE)));
            return;
        }
        for (JsonObject station : stations()) {
            if (station.has("campaign")
                    && path.equals(station.getAsJsonObject("campaign").get("html_url").getAsString())) {
                JsonObject deal = station.getAsJsonObject("campaign");
                String html = "<html><body><h1>" + station.get("brand").getAsString() + " "
                        + station.get("name").getAsString() + "</h1><p>" + fuelName(3) + " " + deal.get("low_price").getAsString()
                        + " EUR/l, " + deal.get("discount").getAsString() + " EUR/l off with this coupon.</p>"
                        + "<p>Show this page at the till.</p></body></html>";
                Exchanges.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        Exchanges.sendEmpty(exchange, 404);
    }

    // ---- data -------------------------------------------------------------------------------

    private synchronized JsonObject data() throws IOException {
        if (mData == null) {
            try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
                mData = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        return mData;
    }

    /** The page (html_url) that the answers give for the deal campaignId; null for a deal the data lacks. */
    public static String dealPage(String campaignId) {
        try {
            for (JsonObject station : new CleverTankenReplacement().stations()) {
                if (station.has("campaign")
                        && station.getAsJsonObject("campaign").get("id").getAsString().equals(campaignId)) {
                    return station.getAsJsonObject("campaign").get("html_url").getAsString();
                }
            }
            return null;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private List<JsonObject> stations() throws IOException {
        List<JsonObject> stations = new ArrayList<>();
        for (JsonElement element : data().getAsJsonArray("stations")) {
            stations.add(element.getAsJsonObject());
        }
        return stations;
    }

    /** A place by name or zip code, ignoring case and surrounding spaces. */
    private JsonObject place(String name) throws IOException {
        for (JsonElement element : data().getAsJsonArray("places")) {
            if (element.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Double price(JsonObject station, int group) {
        JsonObject prices = station.getAsJsonObject("prices");
        String key = String.valueOf(group);
        return prices.has(key) ? prices.get(key).getAsDouble() : null;
    }

    private static double distanceKm(double lat, double lon, JsonObject station) {
        double lat2 = station.get("lat").getAsDouble();
        double lon2 = station.get("lon").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat);
        double dLon = Math.toRadians(lon2 - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Date reportedAt(JsonObject station) {
        return new Date(System.currentTimeMillis() - station.get("reported_minutes_ago").getAsLong() * 60000L);
    }

    /** Tomorrow at the station's opening time (Europe/Berlin). */
    private static String nextOpening(JsonObject station) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        String tomorrow = day.format(new Date(System.currentTimeMillis() + 86400000L));
        try {
            SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            full.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            return iso(full.parse(tomorrow + " " + station.get("opens").getAsString()));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        return format.format(date);
    }

    private static String fuelName(int group) {
        return group > 0 && group < FUEL_NAMES.length ? FUEL_NAMES[group] : "Kraftstoff " + group;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }
}
