/*
 * Stands in for the game's PlayFab title server (https://TITLE.playfabapi.com/Client/..., the JSON
 * API that the served PlayFab client SDK posts to). It keeps players, display names, avatars,
 * statistics and user data in memory from what the app sends, and answers the calls the game
 * makes: LoginWithCustomID, GetLeaderboard, GetLeaderboardAroundPlayer, UpdatePlayerStatistics,
 * GetUserData, UpdateUserData, UpdateUserTitleDisplayName and UpdateAvatarUrl, in the SDK's
 * envelope ({code, status, data} or {code, status, error, errorCode, errorMessage}).
 *
 * The SDK builds its address itself ("https://" + PlayFabSettings.TitleId + ".playfabapi.com") and
 * opens it with java.net.URL, so the app cannot wrap it. Creating this handler therefore installs,
 * once per JVM, an https URL handler that sends every https URL opened through java.net.URL to
 * ServerAddress.resolve(url), that is to the replacements, and refuses it when no replacement is
 * set: nothing in that JVM reaches an outside host over java.net.URL.
 */
package replacements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playfab.PlayFabErrors.PlayFabErrorCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import cz.quatano.misc.http.ServerAddress;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class PlayFabReplacement implements HttpHandler {

    private static final int MIN_NAME_LENGTH = 3;
    private static final int MAX_NAME_LENGTH = 25;
    private static final int MAX_LEADERBOARD_RESULTS = 100;

    private static boolean sHttpsRedirected;

    /** Players by PlayFab id, in the order they were created. */
    private final Map<String, Player> mPlayers = new LinkedHashMap<>();
    private final Map<String, String> mPlayerIdsByCustomId = new LinkedHashMap<>();
    private final Map<String, String> mPlayerIdsByTicket = new LinkedHashMap<>();

    public PlayFabReplacement() {
        redirectHttps();
    }

    private static final class Player {
        final String mId;
        String mDisplayName;
        String mAvatarUrl;
        final Map<String, Integer> mStatistics = new LinkedHashMap<>();
        final Map<String, String> mData = new LinkedHashMap<>();
        final Map<String, Date> mDataUpdated = new LinkedHashMap<>();
        long mDataVersion;

        Player(String id) {
            mId = id;
        }
    }

    private static final class ApiError extends Exception {
        final int mStatus;
        final PlayFabErrorCode mCode;

        ApiError(int status, PlayFabErrorCode code, String message) {
            super(message);
            mStatus = status;
            mCode = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject response;
        int status = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new ApiError(405, PlayFabErrorCode.InvalidParams, "Use POST");
            }
            String path = exchange.getRequestURI().getPath();
            String call = path.substring(path.lastIndexOf('/') + 1);
            JsonObject request = body(exchange);
            JsonObject data;
            synchronized (this) {
                if ("LoginWithCustomID".equals(call)) {
                    data = login(request);
                } else {
                    Player player = authorize(exchange.getRequestHeaders().getFirst("X-Authorization"));
                    switch (call) {
                        case "UpdateUserTitleDisplayName":
                            data = updateDisplayName(player, request);
                            break;
                        case "UpdateAvatarUrl":
                            player.mAvatarUrl = string(request, "ImageUrl");
                            data = new JsonObject();
                            break;
                        case "UpdatePlayerStatistics":
                            data = updateStatistics(player, request);
                            break;
                        case "GetLeaderboard":
                            data = leaderboard(request);
                            break;
                        case "GetLeaderboardAroundPlayer":
                            data = leaderboardAroundPlayer(player, request);
                            break;
                        case "GetUserData":
                            data = userData(player, request);
                            break;
                        case "UpdateUserData":
                            data = updateUserData(player, request);
                            break;
                        default:
                            throw new ApiError(404, PlayFabErrorCode.InvalidParams, "Unknown call " + call);
                    }
                }
            }
            response = new JsonObject();
            response.addProperty("code", 200);
            response.addProperty("status", "OK");
            response.add("data", data);
        } catch (ApiError e) {
            status = e.mStatus;
            response = new JsonObject();
            response.addProperty("code", e.mStatus);
            response.addProperty("status", e.mStatus == 401 ? "Unauthorized" : "BadRequest");
            response.addProperty("error", e.mCode.name());
            response.addProperty("errorCode", e.mCode.id);
            response.addProperty("errorMessage", e.getMessage());
        }
        send(exchange, status, response);
    }

    private JsonObject login(JsonObject request) throws ApiError {
        String customId = string(request, "CustomId");
        if (customId == null || customId.isEmpty()) {
            throw new ApiError(400, PlayFabErrorCode.InvalidParams, "CustomId is required");
        }
        boolean created = false;
        String playerId = mPlayerIdsByCustomId.get(customId);
        if (playerId == null) {
            if (!bool(request, "CreateAccount")) {
                throw new ApiError(400, PlayFabErrorCode.AccountNotFound, "User not found");
            }
            playerId = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ROOT);
            mPlayers.put(playerId, new Player(playerId));
            mPlayerIdsByCustomId.put(customId, playerId);
            created = true;
        }
        Player player = mPlayers.get(playerId);
        String ticket = playerId + "-" + UUID.randomUUID();
        mPlayerIdsByTicket.put(ticket, playerId);

        JsonObject settings = new JsonObject();
        settings.addProperty("NeedsAttribution", false);
        JsonObject data = new JsonObject();
        data.addProperty("SessionTicket", ticket);
        data.addProperty("PlayFabId", playerId);
        data.addProperty("NewlyCreated", created);
        data.addProperty("LastLoginTime", date(new Date()));
        data.add("SettingsForUser", settings);
        JsonObject info = object(request, "InfoRequestParameters");
        if (info != null && bool(info, "GetPlayerProfile")) {
            JsonObject payload = new JsonObject();
            payload.add("PlayerProfile", profile(player, object(info, "ProfileConstraints")));
            data.add("InfoResultPayload", payload);
        }
        return data;
    }

    private Player authorize(String ticket) throws ApiError {
        String playerId = ticket != null ? mPlayerIdsByTicket.get(ticket) : null;
        if (playerId == null) {
            throw new ApiError(401, PlayFabErrorCode.InvalidSessionTicket, "Invalid session ticket");
        }
        return mPlayers.get(playerId);
    }

    private JsonObject updateDisplayName(Player player, JsonObject request) throws ApiError {
        String name = string(request, "DisplayName");
        if (name == null || name.length() < MIN_NAME_LENGTH || name.length() > MAX_NAME_LENGTH) {
            throw new ApiError(400, PlayFabErrorCode.InvalidParams, "DisplayName must be between "
                    + MIN_NAME_LENGTH + " and " + MAX_NAME_LENGTH + " characters");
        }
        for (Player other : mPlayers.values()) {
            if (other != player && name.equalsIgnoreCase(other.mDisplayName)) {
                throw new ApiError(400, PlayFabErrorCode.NameNotAvailable, "Name not available");
            }
        }
        player.mDisplayName = name;
        JsonObject data = new JsonObject();
        data.addProperty("DisplayName", name);
        return data;
    }

    private JsonObject updateStatistics(Player player, JsonObject request) throws ApiError {
        JsonArray statistics = request.has("Statistics") && request.get("Statistics").isJsonArray()
                ? request.getAsJsonArray("Statistics") : null;
        if (statistics == null) {
            throw new ApiError(400, PlayFabErrorCode.InvalidParams, "Statistics are required");
        }
        for (JsonElement element : statistics) {
            JsonObject update = element.getAsJsonObject();
            String name = string(update, "StatisticName");
            if (name == null || !update.has("Value") || update.get("Value").isJsonNull()) {
                throw new ApiError(400, PlayFabErrorCode.InvalidParams, "StatisticName and Value are required");
            }
            player.mStatistics.put(name, update.get("Value").getAsInt());
        }
        return new JsonObject();
    }

    /** Players having the statistic, highest value first; equal values keep the creation order. */
    private List<Player> ranking(String statistic) {
        List<Player> ranking = new ArrayList<>();
        for (Player player : mPlayers.values()) {
            if (player.mStatistics.containsKey(statistic)) {
                ranking.add(player);
            }
        }
        ranking.sort((a, b) -> Integer.compare(b.mStatistics.get(statistic), a.mStatistics.get(statistic)));
        return ranking;
    }

    private JsonObject leaderboard(JsonObject request) throws ApiError {
        String statistic = string(request, "StatisticName");
        if (statistic == null) {
            throw new ApiError(400, PlayFabErrorCode.InvalidParams, "StatisticName is required");
        }
        int start = Math.max(0, integer(request, "StartPosition", 0));
        int count = Math.max(1, Math.min(MAX_LEADERBOARD_RESULTS, integer(request, "MaxResultsCount", 10)));
        List<Player> ranking = ranking(statistic);
        JsonArray entries = new JsonArray();
        for (int i = start; i < ranking.size() && i < start + count; i++) {
            entries.add(entry(ranking.get(i), i, statistic, object(request, "ProfileConstraints")));
        }
        return leaderboardData(entries);
    }

    private JsonObject leaderboardAroundPlayer(Player caller, JsonObject request) throws ApiError {
        String statistic = string(request, "StatisticName");
        if (statistic == null) {
            throw new ApiError(400, PlayFabErrorCode.InvalidParams, "StatisticName is required");
        }
        Player player = caller;
        String playerId = string(request, "PlayFabId");
        if (playerId != null) {
            player = mPlayers.get(playerId);
            if (player == null) {
                throw new ApiError(400, PlayFabErrorCode.AccountNotFound, "User not found");
            }
        }
        int count = Math.max(1, Math.min(MAX_LEADERBOARD_RESULTS, integer(request, "MaxResultsCount", 10)));
        List<Player> ranking = ranking(statistic);
        // A player without the statistic is listed last, with 0.
        if (!ranking.contains(player)) {
            ranking.add(player);
        }
        int index = ranking.indexOf(player);
        int start = Math.max(0, Math.min(index - (count - 1) / 2, ranking.size() - count));
        JsonArray entries = new JsonArray();
        for (int i = start; i < ranking.size() && i < start + count; i++) {
            entries.add(entry(ranking.get(i), i, statistic, object(request, "ProfileConstraints")));
        }
        return leaderboardData(entries);
    }

    private static JsonObject leaderboardData(JsonArray entries) {
        JsonObject data = new JsonObject();
        data.add("Leaderboard", entries);
        // Version is fixed at 0 in this stub, whereas PlayFab returns the version of the
        // leaderboard that was read.
        data.addProperty("Version", 0);
        return data;
    }

    private static JsonObject entry(Player player, int position, String statistic, JsonObject constraints) {
        Integer value = player.mStatistics.get(statistic);
        JsonObject entry = new JsonObject();
        entry.addProperty("PlayFabId", player.mId);
        entry.addProperty("DisplayName", player.mDisplayName);
        entry.addProperty("Position", position);
        entry.addProperty("StatValue", value != null ? value : 0);
        entry.add("Profile", profile(player, constraints));
        return entry;
    }

    /** The profile shows what the constraints ask for; the id is always in it. */
    private static JsonObject profile(Player player, JsonObject constraints) {
        JsonObject profile = new JsonObject();
        profile.addProperty("PlayerId", player.mId);
        if (constraints != null && bool(constraints, "ShowDisplayName")) {
            profile.addProperty("DisplayName", player.mDisplayName);
        }
        if (constraints != null && bool(constraints, "ShowAvatarUrl")) {
            profile.addProperty("AvatarUrl", player.mAvatarUrl);
        }
        return profile;
    }

    private JsonObject userData(Player caller, JsonObject request) throws ApiError {
        Player player = caller;
        String playerId = string(request, "PlayFabId");
        if (playerId != null) {
            player = mPlayers.get(playerId);
            if (player == null) {
                throw new ApiError(400, PlayFabErrorCode.AccountNotFound, "User not found");
            }
        }
        List<String> keys = null;
        if (request.has("Keys") && request.get("Keys").isJsonArray()) {
            keys = new ArrayList<>();
            for (JsonElement key : request.getAsJsonArray("Keys")) {
                keys.add(key.getAsString());
            }
        }
        JsonObject records = new JsonObject();
        for (Map.Entry<String, String> value : player.mData.entrySet()) {
            if (keys == null || keys.contains(value.getKey())) {
                JsonObject record = new JsonObject();
                record.addProperty("Value", value.getValue());
                record.addProperty("LastUpdated", date(player.mDataUpdated.get(value.getKey())));
                record.addProperty("Permission", "Private");
                records.add(value.getKey(), record);
            }
        }
        JsonObject data = new JsonObject();
        data.add("Data", records);
        data.addProperty("DataVersion", player.mDataVersion);
        return data;
    }

    private JsonObject updateUserData(Player player, JsonObject request) throws ApiError {
        JsonObject values = object(request, "Data");
        JsonArray remove = request.has("KeysToRemove") && request.get("KeysToRemove").isJsonArray()
                ? request.getAsJsonArray("KeysToRemove") : null;
        if (values == null && remove == null) {
            throw new ApiError(400, PlayFabErrorCode.InvalidParams, "Data or KeysToRemove is required");
        }
        Date now = new Date();
        if (values != null) {
            for (Map.Entry<String, JsonElement> value : values.entrySet()) {
                // A null value removes the key.
                if (value.getValue().isJsonNull()) {
                    player.mData.remove(value.getKey());
                    player.mDataUpdated.remove(value.getKey());
                } else {
                    player.mData.put(value.getKey(), value.getValue().getAsString());
                    player.mDataUpdated.put(value.getKey(), now);
                }
            }
        }
        if (remove != null) {
            for (JsonElement key : remove) {
                player.mData.remove(key.getAsString());
                player.mDataUpdated.remove(key.getAsString());
            }
        }
        player.mDataVersion++;
        JsonObject data = new JsonObject();
        data.addProperty("DataVersion", player.mDataVersion);
        return data;
    }

    private static JsonObject body(HttpExchange exchange) throws ApiError {
        try {
            JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (body instanceof JsonNull) {
                return new JsonObject();
            }
            if (!body.isJsonObject()) {
                throw new ApiError(400, PlayFabErrorCode.InvalidParams, "The body is not a JSON object");
            }
            return body.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, PlayFabErrorCode.InvalidParams, "The body is not JSON");
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean bool(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static int integer(JsonObject object, String name, int fallback) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }

    private static JsonObject object(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /** Dates in the SDK's format. */
    private static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Sends https URLs opened through java.net.URL to ServerAddress.resolve(url). Installed once per
     * JVM; a JVM where another factory is already set keeps it.
     */
    private static synchronized void redirectHttps() {
        if (sHttpsRedirected) {
            return;
        }
        sHttpsRedirected = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String resolved = ServerAddress.resolve(url.toExternalForm());
                    if (resolved.startsWith("https:")) {
                        throw new IOException("No replacement set for " + url.getHost());
                    }
                    return new URL(resolved).openConnection();
                }
            } : null);
        } catch (Error alreadySet) {
            // The JVM keeps the factory it has.
        }
    }
}
