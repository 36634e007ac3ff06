/*
 * Starts the replacements of the outside servers that the app calls, all on one HttpServer on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver), and points the app at them through the
 * oneapp.servers setting (cz.quatano.misc.http.ServerAddress): a request for
 * https://HOST/PATH arrives here as /HOST/PATH. Used by the tests and the start command.
 */
package replacements;

import com.sun.net.httpserver.HttpServer;

import cz.quatano.misc.http.ServerAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class Servers {

    private static HttpServer sServer;

    private Servers() {
    }

    /** Starts the replacements once per JVM and returns their base URL. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // One context per replaced host, added by the parts that call it.
            server.createContext("/maps.googleapis.com/", new DirectionsReplacement());
            server.createContext("/api.foursquare.com/", new FoursquareReplacement());
            server.createContext("/identity.vendor.example/", new SignInReplacement());
            // OAuthService names the refresh and revoke paths from the host root ("/issuer/...").
            server.createContext("/issuer/", new SignInReplacement());
            server.createContext("/ias.vendor.example/", new SdpReplacement());
            server.createContext("/cartelemetry.vendor.example/", new CarTelemetryReplacement());
            server.createContext("/renderservice.vendor.example/", new RenderServiceReplacement());
            server.createContext("/sdrive.vendor.example/", new SDriveReplacement());
            server.createContext("/sdrive-er.vendor.example/", new SDriveReplacement());
            server.createContext("/api.openweathermap.org/", new WeatherReplacement());
            server.createContext("/YOUR_PLAYFAB_TITLE_ID.playfabapi.com/", new PlayFabReplacement());
            server.createContext("/secure.clever-tanken.de/", new CleverTankenReplacement());
            server.createContext("/www.clever-tanken.de/", new CleverTankenReplacement());
            server.createContext("/rink.hockeyapp.net/", new CrashReportReplacement());
            server.start();
            sServer = server;
        }
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty(ServerAddress.PROPERTY, base);
        return base;
    }
}
