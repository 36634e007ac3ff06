/*
 * Stands in for the Foursquare places API v2 (https://api.foursquare.com/v2/), which the POI addon
 * calls, over the venues of foursquare.json. It answers, reached as /api.foursquare.com/v2/...:
 *   venues/search?ll=lat,lng[&categoryId=a,b][&radius=m][&limit=n]: the venues of the asked
 *     categories (or of a sub-category of one) within the radius (default 10 km, at most 100 km)
 *     of ll, nearest first, at most limit (default 30, at most 50), each with location.distance;
 *     no rating, as compact venues have none. An empty categoryId filters nothing.
 *   venues/{id}: the complete venue, with rating (when it has one), url and contact.
 *   venues/{id}/hours: its opening time frames (days 1 = Monday to 7 = Sunday, "HHMM" times, a
 *     "+" end is on the next day), or empty hours.
 * Every call needs client_id, client_secret and v; errors come in the API's meta shape
 * ({"meta": {"code", "errorType", "errorDetail"}, "response": {}}).
 */
package replacements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class FoursquareReplacement implements HttpHandler {

    private static final String HOST = "api.foursquare.com";
    private static final String VENUES = "/v2/venues/";
    private static final String DATA_FILE = "stubs/servers/replacements/foursquare.json";
    private static final int DEFAULT_RADIUS_M = 10000;
    private static final int MAX_RADIUS_M = 100000;
    private static final int DEFAULT_LIMIT = 30;
    private static final int MAX_LIMIT = 50;
    private static final double EARTH_RADIUS_M = 6371008.8;

    private JsonObject mData;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                Exchanges.sendJson(exchange, 405, error(405, "method_not_allowed", "Use GET"));
                return;
            }
            String path = Exchanges.path(exchange, HOST);
            if (!path.startsWith(VENUES)) {
                Exchanges.sendJson(exchange, 404, error(404, "endpoint_error", "Endpoint not found"));
                return;
            }
            Map<String, String> query = Exchanges.query(exchange);
            // Only client_id and client_secret are accepted here. The Foursquare API also accepts
            // an oauth_token in their place, which this stub answers with invalid_auth.
            if (isEmpty(query.get("client_id")) || isEmpty(query.get("client_secret"))) {
                Exchanges.sendJson(exchange, 400, error(400, "invalid_auth", "Missing access credentials."));
                return;
            }
            if (isEmpty(query.get("v"))) {
                Exchanges.sendJson(exchange, 400, error(400, "param_error", "Must provide a valid version (v)."));
                return;
            }
            String[] parts = path.substring(VENUES.length()).split("/");
            if (parts.length == 1 && "search".equals(parts[0])) {
                search(exchange, query);
            } else if (parts.length == 1 && !parts[0].isEmpty()) {
                venue(exchange, parts[0]);
            } else if (parts.length == 2 && "hours".equals(parts[1])) {
                hours(exchange, parts[0]);
            } else {
                Exchanges.sendJson(exchange, 404, error(404, "endpoint_error", "Endpoint not found"));
            }
        } catch (RuntimeException e) {
            Exchanges.sendJson(exchange, 500, error(500, "server_error", String.valueOf(e.getMessage())));
        }
    }

    private void search(HttpExchange exchange, Map<String, String> query) throws IOException {
        // The stub requires ll. The Foursquare API also lets a search name a place in near
        // instead, which here gives param_error.
        double[] ll = parseLatLng(query.get("ll"));
        if (ll == null) {
            Exchanges.sendJson(exchange, 400, error(400, "param_error",
                    "Must provide parameter ll as latitude,longitude"));
            return;
        }
        Integer radius = parseInt(query.get("radius"));
        Integer limit = parseInt(query.get("limit"));
        if ((query.containsKey("radius") && (radius == null || radius <= 0))
                || (query.containsKey("limit") && (limit == null || limit <= 0))) {
            Exchanges.sendJson(exchange, 400, error(400, "param_error", "radius and limit must be positive numbers"));
            return;
        }
        int radiusM = radius == null ? DEFAULT_RADIUS_M : Math.min(MAX_RADIUS_M, radius);
        int max = limit == null ? DEFAULT_LIMIT : Math.min(MAX_LIMIT, limit);
        Set<String> categories = new HashSet<>();
        String categoryId = query.get("categoryId");
        if (categoryId != null) {
            for (String id : categoryId.split(",")) {
                if (!id.trim().isEmpty()) {
                    categories.add(id.trim());
                }
            }
        }

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data().getAsJsonArray("venues")) {
            JsonObject stored = element.getAsJsonObject();
            if (!categories.isEmpty() && !inCategories(stored, categories)) {
                continue;
            }
            long distance = Math.round(distance(ll[0], ll[1],
                    stored.get("lat").getAsDouble(), stored.get("lng").getAsDouble()));
            if (distance > radiusM) {
                continue;
            }
            JsonObject venue = compactVenue(stored);
            venue.getAsJsonObject("location").addProperty("distance", distance);
            found.add(venue);
        }
        found.sort(Comparator.comparingLong(v -> v.getAsJsonObject("location").get("distance").getAsLong()));

        JsonArray venues = new JsonArray();
        for (int i = 0; i < found.size() && i < max; i++) {
            venues.add(found.get(i));
        }
        JsonObject response = new JsonObject();
        response.add("venues", venues);
        Exchanges.sendJson(exchange, 200, ok(response));
    }

    private void venue(HttpExchange exchange, String id) throws IOException {
        JsonObject stored = find(id);
        if (stored == null) {
            Exchanges.sendJson(exchange, 400, error(400, "param_error", "Value " + id + " is invalid for venue id"));
            return;
        }
        // The complete venue here is the compact one plus rating. The Foursquare API's complete
        // venue carries further fields as well, such as photos and likes.
        JsonObject venue = compactVenue(stored);
        if (stored.has("rating")) {
            venue.addProperty("rating", stored.get("rating").getAsDouble());
        }
        JsonObject response = new JsonObject();
        response.add("venue", venue);
        Exchanges.sendJson(exchange, 200, ok(response));
    }

    private void hours(HttpExchange exchange, String id) throws IOException {
        JsonObject stored = find(id);
        if (stored == null) {
            Exchanges.sendJson(exchange, 400, error(400, "param_error", "Value " + id + " is invalid for venue id"));
            return;
        }
        JsonObject hours = new JsonObject();
        if (stored.has("hours")) {
            JsonArray timeframes = new JsonArray();
            for (JsonElement frame : stored.getAsJsonArray("hours")) {
                JsonObject timeframe = frame.getAsJsonObject().deepCopy();
                timeframe.add("segments", new JsonArray());
                timeframes.add(timeframe);
            }
            hours.add("timeframes", timeframes);
        }
        JsonObject response = new JsonObject();
        response.add("hours", hours);
        // popular is always empty here. The Foursquare API fills it with a venue's popular hours
        // when it has them.
        response.add("popular", new JsonObject());
        Exchanges.sendJson(exchange, 200, ok(response));
    }

    /** The venue as the search lists it: id, name, contact, location, categories, url. */
    private JsonObject compactVenue(JsonObject stored) {
        JsonObject venue = new JsonObject();
        venue.addProperty("id", stored.get("id").getAsString());
        venue.addProperty("name", stored.get("name").getAsString());

        JsonObject contact = new JsonObject();
        if (stored.has("phone")) {
            String phone = stored.get("phone").getAsString();
            contact.addProperty("phone", phone.replaceAll("[^0-9+]", ""));
            contact.addProperty("formattedPhone", phone);
        }
        venue.add("contact", contact);

        JsonObject location = new JsonObject();
        String address = stored.get("address").getAsString();
        String city = stored.get("city").getAsString();
        String postalCode = stored.get("postalCode").getAsString();
        String country = stored.get("country").getAsString();
        location.addProperty("address", address);
        location.addProperty("lat", stored.get("lat").getAsDouble());
        location.addProperty("lng", stored.get("lng").getAsDouble());
        location.addProperty("postalCode", postalCode);
        location.addProperty("cc", stored.get("cc").getAsString());
        location.addProperty("city", city);
        location.addProperty("country", country);
        JsonArray formatted = new JsonArray();
        formatted.add(address);
        formatted.add(postalCode + " " + city);
        formatted.add(country);
        location.add("formattedAddress", formatted);
        venue.add("location", location);

        JsonArray categories = new JsonArray();
        boolean primary = true;
        for (JsonElement id : stored.getAsJsonArray("categories")) {
            JsonObject category = new JsonObject();
            // Each category carries only id, name and primary here. The Foursquare API also gives
            // a pluralName, a shortName and an icon for each category.
            category.addProperty("id", id.getAsString());
            category.addProperty("name", categoryName(id.getAsString()));
            category.addProperty("primary", primary);
            primary = false;
            categories.add(category);
        }
        venue.add("categories", categories);
        if (stored.has("url")) {
            venue.addProperty("url", stored.get("url").getAsString());
        }
        // Always false in this stub. The Foursquare API reports whether the venue is actually
        // verified.
        venue.addProperty("verified", false);
        return venue;
    }

    /** Whether a category of the venue, or a parent of one, is among the asked ids. */
    private boolean inCategories(JsonObject venue, Set<String> asked) {
        Map<String, String> parents = new HashMap<>();
        for (JsonElement element : data().getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonElement parent = category.get("parent");
            parents.put(category.get("id").getAsString(), parent == null || parent.isJsonNull() ? null : parent.getAsString());
        }
        for (JsonElement id : venue.getAsJsonArray("categories")) {
            Set<String> seen = new HashSet<>();
            for (String category = id.getAsString(); category != null && seen.add(category); category = parents.get(category)) {
                if (asked.contains(category)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String categoryName(String id) {
        for (JsonElement element : data().getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (id.equals(category.get("id").getAsString())) {
                return category.get("name").getAsString();
            }
        }
        return "";
    }

    private JsonObject find(String id) {
        for (JsonElement element : data().getAsJsonArray("venues")) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String ok(JsonObject response) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        meta.addProperty("requestId", UUID.randomUUID().toString().replace("-", ""));
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        answer.add("response", response);
        return answer.toString();
    }

    private static String error(int code, String type, String detail) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("errorType", type);
        meta.addProperty("errorDetail", detail);
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        answer.add("response", new JsonObject());
        return answer.toString();
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dLat = p2 - p1;
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** "lat,lng" in range, or null. */
    private static double[] parseLatLng(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double[] ll = Arrays.stream(parts).mapToDouble(p -> Double.parseDouble(p.trim())).toArray();
            if (Double.isNaN(ll[0]) || Double.isNaN(ll[1]) || Math.abs(ll[0]) > 90 || Math.abs(ll[1]) > 180) {
                return null;
            }
            return ll;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer parseInt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private synchronized JsonObject data() {
        if (mData == null) {
            mData = load();
        }
        return mData;
    }

    /** foursquare.json from the class path when it is there, else from the project folder. */
    private static JsonObject load() {
        try (InputStream in = FoursquareReplacement.class.getResourceAsStream("foursquare.json")) {
            if (in != null) {
                return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            return parse(reader);
        } catch (IOException e) {
            throw new IllegalStateException("venue data not found: " + DATA_FILE, e);
        }
    }

    private static JsonObject parse(Reader reader) {
        return new JsonParser().parse(reader).getAsJsonObject();
    }
}
