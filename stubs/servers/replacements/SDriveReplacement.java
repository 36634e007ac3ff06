/*
 * Stand-in for the maker's sDrive services (SDriveServerClient, SDriveErServerClient): the agent-id
 * service gives each installation that asks a new agent id, and the entity-relation service
 * associates a known agent id with a user.
 */
package replacements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SDriveReplacement implements HttpHandler {

    public static final String HOST = "sdrive.vendor.example";
    public static final String ER_HOST = "sdrive-er.vendor.example";

    /** agent id -> associated user id ("" while none) */
    private static final Map<String, String> sAgents = new ConcurrentHashMap<>();

    /** The user associated with the agent id, null if none (for checks by tests). */
    public static String userOf(String agentId) {
        String user = sAgents.get(agentId);
        return user == null || user.isEmpty() ? null : user;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/" + HOST + "/AgentId/Mobile") && "GET".equals(exchange.getRequestMethod())) {
            String agentId = UUID.randomUUID().toString();
            sAgents.put(agentId, "");
            JsonObject answer = new JsonObject();
            answer.addProperty("Message", "AgentId");
            answer.addProperty("Value", agentId);
            Exchanges.sendJson(exchange, 200, answer.toString());
        } else if (path.equals("/" + ER_HOST + "/Association/New") && "POST".equals(exchange.getRequestMethod())) {
            associate(exchange);
        } else {
            Exchanges.sendEmpty(exchange, 404);
        }
    }

    private void associate(HttpExchange exchange) throws IOException {
        JsonObject request;
        try {
            JsonElement body = JsonParser.parseString(new String(Exchanges.body(exchange), StandardCharsets.UTF_8));
            request = body.getAsJsonObject();
        } catch (RuntimeException e) {
            Exchanges.sendEmpty(exchange, 400);
            return;
        }
        String agentId = request.has("AgentId") ? request.get("AgentId").getAsString() : null;
        String personalId = request.has("PersonalId") && !request.get("PersonalId").isJsonNull()
                ? request.get("PersonalId").getAsString() : null;
        JsonObject answer = new JsonObject();
        boolean success = agentId != null && sAgents.containsKey(agentId) && personalId != null;
        if (success) {
            sAgents.put(agentId, personalId);
            JsonObject agent = new JsonObject();
            agent.addProperty("Id", agentId);
            answer.add("AgentId", agent);
            JsonObject personal = new JsonObject();
            personal.addProperty("Id", personalId);
            answer.add("AppPersonalId", personal);
        }
        answer.addProperty("Message", success ? "Associated" : "Unknown agent or user");
        answer.addProperty("IsSuccess", success);
        Exchanges.sendJson(exchange, success ? 200 : 400, answer.toString());
    }
}
