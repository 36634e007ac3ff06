/*
 * Stand-in for the maker's SDP addon store on the IAS server (SdpAddonService,
 * SdpAddonItemsService): per user and addon it keeps one settings document (SDPAddon) and a set of
 * items (SDPAddonItems, SDPAddonItems/list), stores what the app sends and returns it. Every call
 * needs an access token of the sign-in stand-in whose user is the userId asked for.
 */
package replacements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SdpReplacement implements HttpHandler {

    public static final String HOST = "ias.vendor.example";

    /** "user/addon" -> settings */
    private static final Map<String, JsonObject> sSettings = new ConcurrentHashMap<>();
    /** "user/addon" -> item id -> item */
    private static final Map<String, Map<String, JsonObject>> sItems = new ConcurrentHashMap<>();

    /** While false the store is down for maintenance: every call is answered 503. */
    private static volatile boolean sAvailable = true;

    /** Takes the store down or brings it back (for tests of the app's error paths). */
    public static void setAvailable(boolean available) {
        sAvailable = available;
    }

    /** The settings document stored for the user's addon, null if none (for checks by tests). */
    public static JsonObject settings(String userId, String addonId) {
        return sSettings.get(userId + "/" + addonId);
    }

    /** The items stored for the user's addon, by id (for checks by tests). */
    public static Map<String, JsonObject> items(String userId, String addonId) {
        Map<String, JsonObject> items = sItems.get(userId + "/" + addonId);
        return items != null ? new LinkedHashMap<>(items) : new LinkedHashMap<>();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!sAvailable) {
            Exchanges.sendEmpty(exchange, 503);
            return;
        }
        String path = Exchanges.path(exchange, HOST);
        Map<String, String> query = Exchanges.query(exchange);
        String userId = query.get("userId");
        String addonId = query.get("addonId");
        String user = SignInReplacement.authorizedUser(exchange);
        if (user == null) {
            Exchanges.sendEmpty(exchange, 401);
            return;
        }
        if (!user.equals(userId)) {
            Exchanges.sendEmpty(exchange, 403);
            return;
        }
        if (addonId == null || addonId.isEmpty()) {
            Exchanges.sendEmpty(exchange, 400);
            return;
        }
        String key = userId + "/" + addonId;
        String method = exchange.getRequestMethod();
        switch (path) {
            case "/sdp/SDPAddon":
                addon(exchange, method, key);
                break;
            case "/sdp/SDPAddonItems":
                item(exchange, method, key, query.get("itemId"));
                break;
            case "/sdp/SDPAddonItems/list":
                list(exchange, method, key);
                break;
            default:
                Exchanges.sendEmpty(exchange, 404);
        }
    }

    private void addon(HttpExchange exchange, String method, String key) throws IOException {
        switch (method) {
            case "GET": {
                JsonObject settings = sSettings.get(key);
                if (settings == null) {
                    Exchanges.sendEmpty(exchange, 404);
                } else {
                    Exchanges.sendJson(exchange, 200, settings.toString());
                }
                break;
            }
            case "POST": {
                JsonObject settings = readObject(exchange);
                if (settings == null) {
                    Exchanges.sendEmpty(exchange, 400);
                } else {
                    sSettings.put(key, settings);
                    Exchanges.sendEmpty(exchange, 200);
                }
                break;
            }
            case "DELETE":
                sSettings.remove(key);
                sItems.remove(key);
                Exchanges.sendEmpty(exchange, 200);
                break;
            default:
                Exchanges.sendEmpty(exchange, 405);
        }
    }

    private void item(HttpExchange exchange, String method, String key, String itemId) throws IOException {
        Map<String, JsonObject> items = sItems.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
        switch (method) {
            case "GET": {
                JsonObject item = itemId != null ? items.get(itemId) : null;
                if (item == null) {
                    Exchanges.sendEmpty(exchange, 404);
                } else {
                    Exchanges.sendJson(exchange, 200, item.toString());
                }
                break;
            }
            case "POST": {
                JsonObject item = readObject(exchange);
                if (item == null) {
                    Exchanges.sendEmpty(exchange, 400);
                } else {
                    String id = UUID.randomUUID().toString();
                    items.put(id, item);
                    // The new id comes back as a JSON string.
                    Exchanges.sendJson(exchange, 200, new JsonPrimitive(id).toString());
                }
                break;
            }
            case "PUT": {
                JsonObject item = readObject(exchange);
                if (item == null || itemId == null || itemId.isEmpty()) {
                    Exchanges.sendEmpty(exchange, 400);
                } else {
                    items.put(itemId, item);
                    Exchanges.sendEmpty(exchange, 200);
                }
                break;
            }
            case "DELETE":
                if (itemId == null || items.remove(itemId) == null) {
                    Exchanges.sendEmpty(exchange, 404);
                } else {
                    Exchanges.sendEmpty(exchange, 200);
                }
                break;
            default:
                Exchanges.sendEmpty(exchange, 405);
        }
    }

    private void list(HttpExchange exchange, String method, String key) throws IOException {
        if (!"GET".equals(method)) {
            Exchanges.sendEmpty(exchange, 405);
            return;
        }
        JsonArray list = new JsonArray();
        Map<String, JsonObject> items = sItems.get(key);
        if (items != null) {
            for (Map.Entry<String, JsonObject> entry : items.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", entry.getKey());
                item.add("content", entry.getValue());
                list.add(item);
            }
        }
        Exchanges.sendJson(exchange, 200, list.toString());
    }

    private static JsonObject readObject(HttpExchange exchange) throws IOException {
        try {
            JsonElement element = JsonParser.parseString(new String(Exchanges.body(exchange), StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
