/*
 * Stand-in for HockeyApp's crash upload (rink.hockeyapp.net/api/2/apps/APP_ID/crashes), where
 * cz.quatano.misc.hockeyapp.CustomCrashSender posts its reports: it keeps each posted form (raw,
 * description, userID, contact) per app id and answers 201.
 */
package replacements;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CrashReportReplacement implements HttpHandler {

    public static final String HOST = "rink.hockeyapp.net";

    private static final Pattern CRASHES = Pattern.compile("/api/2/apps/([^/]+)/crashes");

    /** app id -> the posted reports, oldest first */
    private static final Map<String, List<Map<String, String>>> sReports = new ConcurrentHashMap<>();

    /** The reports posted for the app id (for checks by tests). */
    public static List<Map<String, String>> reportsOf(String appId) {
        return sReports.computeIfAbsent(appId, id -> new CopyOnWriteArrayList<>());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = CRASHES.matcher(Exchanges.path(exchange, HOST));
        if (matcher.matches() && "POST".equals(exchange.getRequestMethod())) {
            reportsOf(matcher.group(1)).add(Exchanges.parseForm(new String(Exchanges.body(exchange), StandardCharsets.UTF_8)));
            Exchanges.sendJson(exchange, 201, "{}");
        } else {
            Exchanges.sendEmpty(exchange, 404);
        }
    }
}
