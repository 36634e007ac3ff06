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
            server.start();
            sServer = server;
        }
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty(ServerAddress.PROPERTY, base);
        return base;
    }
}
