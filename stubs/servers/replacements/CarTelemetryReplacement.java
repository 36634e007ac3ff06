/*
 * Stand-in for the maker's car telemetry service (CarTelemetryServerClient): it stores the metrics
 * uploaded for a vehicle ({"metric","timestamp","value"} objects) per user and answers history
 * requests ({"start","end","metrics"}) with the stored metrics of the asked names in the time range,
 * oldest first. Calls need an access token of the sign-in stand-in.
 */
package replacements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CarTelemetryReplacement implements HttpHandler {

    public static final String HOST = "cartelemetry.vendor.example";

    private static final Pattern PATH = Pattern.compile("/api/vehicles/([^/]+)/telemetry(/list)?");

    /** "user/vehicle" -> metrics */
    private static final Map<String, List<JsonObject>> sMetrics = new ConcurrentHashMap<>();

    /** The number of metrics stored for the user's vehicle (for checks by tests). */
    public static int count(String userId, String vehicleId) {
        List<JsonObject> metrics = sMetrics.get(userId + "/" + vehicleId);
        return metrics != null ? metrics.size() : 0;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(Exchanges.path(exchange, HOST));
        if (!matcher.matches() || !"POST".equals(exchange.getRequestMethod())) {
            Exchanges.sendEmpty(exchange, 404);
            return;
        }
        String user = SignInReplacement.authorizedUser(exchange);
        if (user == null) {
            Exchanges.sendEmpty(exchange, 401);
            return;
        }
        String key = user + "/" + matcher.group(1);
        JsonElement body;
        try {
            body = JsonParser.parseString(new String(Exchanges.body(exchange), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            Exchanges.sendEmpty(exchange, 400);
            return;
        }
        if (matcher.group(2) == null) {
            upload(exchange, key, body);
        } else {
            history(exchange, key, body);
        }
    }

    private void upload(HttpExchange exchange, String key, JsonElement body) throws IOException {
        if (!body.isJsonArray()) {
            Exchanges.sendEmpty(exchange, 400);
            return;
        }
        List<JsonObject> accepted = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                Exchanges.sendEmpty(exchange, 400);
                return;
            }
            JsonObject metric = element.getAsJsonObject();
            if (!metric.has("metric") || metric.get("metric").isJsonNull()
                    || !metric.has("timestamp") || !metric.has("value")) {
                Exchanges.sendEmpty(exchange, 400);
                return;
            }
            accepted.add(metric);
        }
        sMetrics.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>())).addAll(accepted);
        Exchanges.sendEmpty(exchange, 200);
    }

    private void history(HttpExchange exchange, String key, JsonElement body) throws IOException {
        List<JsonObject> stored = sMetrics.get(key);
        if (stored == null) {
            Exchanges.sendEmpty(exchange, 404);
            return;
        }
        if (!body.isJsonObject()) {
            Exchanges.sendEmpty(exchange, 400);
            return;
        }
        JsonObject request = body.getAsJsonObject();
        long start = request.has("start") ? request.get("start").getAsLong() : Long.MIN_VALUE;
        long end = request.has("end") ? request.get("end").getAsLong() : Long.MAX_VALUE;
        Set<String> names = new HashSet<>();
        if (request.has("metrics") && request.get("metrics").isJsonArray()) {
            for (JsonElement name : request.getAsJsonArray("metrics")) {
                names.add(name.getAsString());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        synchronized (stored) {
            for (JsonObject metric : stored) {
                long timestamp = metric.get("timestamp").getAsLong();
                if (timestamp >= start && timestamp <= end
                        && (names.isEmpty() || names.contains(metric.get("metric").getAsString()))) {
                    found.add(metric);
                }
            }
        }
        found.sort((a, b) -> Long.compare(a.get("timestamp").getAsLong(), b.get("timestamp").getAsLong()));
        JsonArray answer = new JsonArray();
        found.forEach(answer::add);
        Exchanges.sendJson(exchange, 200, answer.toString());
    }
}
