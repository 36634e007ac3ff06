/*
 * Stand-in for the car's MIB infotainment unit (a device): an EXlap server on 127.0.0.1 that the
 * library cz.sellania.mibcm discovers and talks to. It sends the UDP ServiceBeacon the library
 * listens for (to 127.0.0.1, port 28500 by default), and the beacon's address names this server's
 * TCP port, so the library connects where the beacon says. On TCP it answers the requests that
 * ProtocolController writes (Protocol, Heartbeat, Authenticate, Dir, Interface, Subscribe,
 * Unsubscribe, Get, Call, Alive, Bye) with Rsp, Dat and Status envelopes in the shapes the
 * library's ResponseHandler and DataValueHandler read: one element per line, indented, so that a
 * text event separates the elements. JDK only.
 *
 * Settings: system property mibcm.broadcastPort (the UDP port the beacon goes to, the same setting
 * the library listens by, default 28500), mib.unit.port (TCP port, default any free one). Each Rsp
 * goes out RESPONSE_DELAY_MS after its request, as from a real unit: the library files a command as
 * sent only after writing it, and drops an answer that comes before that. Data are given per url as value elements, e.g.
 * put("vehicleSpeed", "<Abs name=\"speed\" val=\"50.0\" state=\"ok\"/>").
 */
package mib;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class MibUnit implements Closeable {

    /** The library's own setting of its beacon port (BroadcastSocketManager), shared with it. */
    public static final String PROPERTY_BEACON_PORT = "mibcm.broadcastPort";
    public static final String PROPERTY_PORT = "mib.unit.port";
    public static final int DEFAULT_BEACON_PORT = 28500;
    public static final long RESPONSE_DELAY_MS = 30;

    /** Capabilities version: 8 characters with a dot, read by the library as hw "0815" and sw "123". */
    public static final String VERSION = "0815.123";

    private final Map<String, List<String>> mData = Collections.synchronizedMap(new LinkedHashMap<String, List<String>>());
    private final Map<String, String> mFunctions = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Every request element name received, in order (e.g. "Protocol", "Subscribe"). */
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    /** Every Call received, as its url and the name=val of its value elements (e.g. "Nav_StartGuidance latitude=50.08"). */
    private final List<String> mCalls = new CopyOnWriteArrayList<>();
    private final List<Session> mSessions = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService mTimer = Executors.newScheduledThreadPool(2);

    private ServerSocket mServer;
    private DatagramSocket mBeaconSocket;
    private volatile boolean mClosed;
    private volatile String mUser;
    private volatile String mPassword;

    /** Answers Protocol with authenticate="true" and checks the Authenticate digest against these. */
    public MibUnit requireLogin(String user, String password) {
        mUser = user;
        mPassword = password;
        return this;
    }

    /** Sets the value elements of a data url (replacing earlier ones); subscribers get them next time. */
    public MibUnit put(String url, String... valueElements) {
        List<String> values = new ArrayList<>();
        Collections.addAll(values, valueElements);
        mData.put(url, values);
        return this;
    }

    /** Takes a data url away; its subscribers get nothing more. */
    public MibUnit remove(String url) {
        mData.remove(url);
        return this;
    }

    /** Sets the answer of a function url: the value elements inside its Result element. */
    public MibUnit function(String url, String... resultElements) {
        StringBuilder sb = new StringBuilder();
        for (String element : resultElements) {
            sb.append("  ").append(element).append('\n');
        }
        mFunctions.put(url, sb.toString());
        return this;
    }

    public List<String> getRequests() {
        return mRequests;
    }

    public List<String> getCalls() {
        return mCalls;
    }

    /** Starts the TCP server and the beacon sender; returns the TCP port. */
    public synchronized int start() throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger(PROPERTY_PORT, 0)));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "mib-unit-accept");
        acceptor.setDaemon(true);
        acceptor.start();

        mBeaconSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        mTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                sendBeacon();
            }
        }, 0, 500, TimeUnit.MILLISECONDS);
        return getPort();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** The EXlap address as the beacon and the vex app name it. */
    public String getAddress() {
        return "socket://127.0.0.1:" + getPort();
    }

    /** An empty element: the library's ServiceBeaconTagReader reads its attributes at the start tag. */
    public String beaconXml() {
        return "<ServiceBeacon id=\"mib-stand-in\" description=\"MIB stand-in\" address=\"" + getAddress()
                + "\" envelope=\"1.3\" service=\"EXLAP\" status=\"ready\" version=\"" + VERSION + "\"/>";
    }

    /** Points the units' beacons (and the library, if it has not read the setting yet) at a free port of this run alone. */
    public static void useOwnBeaconPort() {
        if (System.getProperty(PROPERTY_BEACON_PORT) == null) {
            try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                System.setProperty(PROPERTY_BEACON_PORT, String.valueOf(socket.getLocalPort()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void sendBeacon() {
        try {
            byte[] data = beaconXml().getBytes(StandardCharsets.UTF_8);
            int port = Integer.getInteger(PROPERTY_BEACON_PORT, DEFAULT_BEACON_PORT);
            mBeaconSocket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            // the next beacon follows
        }
    }

    /** Sends Status Bye to every client and closes their sessions. */
    public void sayBye() {
        for (Session session : mSessions) {
            session.send("<Status>\n  <Bye/>\n</Status>");
            session.close();
        }
    }

    @Override
    public synchronized void close() {
        mClosed = true;
        mTimer.shutdownNow();
        for (Session session : mSessions) {
            session.close();
        }
        try {
            if (mServer != null) {
                mServer.close();
            }
        } catch (IOException ignored) {
        }
        if (mBeaconSocket != null) {
            mBeaconSocket.close();
        }
    }

    private void acceptLoop() {
        while (!mClosed) {
            try {
                Socket socket = mServer.accept();
                Session session = new Session(socket);
                mSessions.add(session);
                Thread reader = new Thread(session, "mib-unit-session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String sha256Base64(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** One client connection: reads Req elements and answers each. */
    private final class Session implements Runnable {
        private final Socket mSocket;
        private final Writer mWriter;
        private final Map<String, ScheduledFuture<?>> mSubscriptions = new LinkedHashMap<>();
        private ScheduledFuture<?> mHeartbeat;
        private String mNonce;

        Session(Socket socket) throws IOException {
            mSocket = socket;
            mWriter = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            send("<Status>\n  <Init/>\n</Status>");
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder buffer = new StringBuilder();
                char[] chunk = new char[4096];
                int read;
                while ((read = reader.read(chunk)) != -1) {
                    buffer.append(chunk, 0, read);
                    int end;
                    // the client writes each request as one Req element, sometimes several at once
                    while ((end = buffer.indexOf("</Req>")) >= 0) {
                        String request = buffer.substring(0, end + "</Req>".length());
                        buffer.delete(0, end + "</Req>".length());
                        handle(request.substring(request.indexOf("<Req")));
                    }
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                close();
            }
        }

        private void handle(String request) throws Exception {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)));
            Element req = document.getDocumentElement();
            String id = req.getAttribute("id");
            Element command = null;
            for (Node node = req.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    command = (Element) node;
                    break;
                }
            }
            if (command == null) {
                send(rsp(id, "syntaxError", null));
                return;
            }
            String name = command.getTagName();
            mRequests.add(name);
            Thread.sleep(RESPONSE_DELAY_MS);
            String url = command.getAttribute("url");
            switch (name) {
                case "Protocol":
                    boolean login = mUser != null;
                    send(rsp(id, "ok", "<Capabilities description=\"MIB stand-in\" service=\"EXLAP\" version=\"" + VERSION + "\">\n"
                            + "    <Supports protocol=\"1.3\" interface=\"true\" authenticate=\"" + login
                            + "\" heartbeat=\"true\" datTimeStamp=\"false\"/>\n  </Capabilities>"));
                    break;
                case "Heartbeat":
                    startHeartbeat(parseLong(command.getAttribute("ival"), 2) * 1000L);
                    send(rsp(id, "ok", null));
                    break;
                case "Authenticate":
                    authenticate(id, command);
                    break;
                case "Dir":
                    StringBuilder urls = new StringBuilder("<UrlList>\n");
                    List<String> dataUrls;
                    synchronized (mData) {
                        dataUrls = new ArrayList<>(mData.keySet());
                    }
                    for (String dataUrl : dataUrls) {
                        urls.append("    <Match url=\"").append(escape(dataUrl)).append("\" isSubscribed=\"")
                                .append(isSubscribed(dataUrl)).append("\"/>\n");
                    }
                    send(rsp(id, "ok", urls.append("  </UrlList>").toString()));
                    break;
                case "Interface":
                    if (mData.containsKey(url)) {
                        send(rsp(id, "ok", describe(url)));
                    } else {
                        send(rsp(id, "noMatchingUrl", null));
                    }
                    break;
                case "Subscribe":
                    if (mData.containsKey(url)) {
                        send(rsp(id, "ok", null));
                        subscribe(url, parseLong(command.getAttribute("ival"), 1000));
                    } else {
                        send(rsp(id, "noMatchingUrl", null));
                    }
                    break;
                case "Unsubscribe":
                    unsubscribe(url);
                    send(rsp(id, "ok", null));
                    break;
                case "Get":
                    if (mData.containsKey(url)) {
                        send(rsp(id, "ok", "<ObjectData url=\"" + escape(url) + "\">\n" + values(url) + "  </ObjectData>"));
                    } else {
                        send(rsp(id, "noMatchingUrl", null));
                    }
                    break;
                case "Call":
                    StringBuilder call = new StringBuilder(url);
                    for (Node node = command.getFirstChild(); node != null; node = node.getNextSibling()) {
                        if (node instanceof Element) {
                            call.append(' ').append(((Element) node).getAttribute("name")).append('=')
                                    .append(((Element) node).getAttribute("val"));
                        }
                    }
                    mCalls.add(call.toString());
                    String result = mFunctions.get(url);
                    if (result != null) {
                        send(rsp(id, "ok", "<Result url=\"" + escape(url) + "\">\n" + result + "  </Result>"));
                    } else {
                        send(rsp(id, "noMatchingUrl", null));
                    }
                    break;
                case "Alive":
                    send(rsp(id, "ok", null));
                    break;
                case "Bye":
                    send(rsp(id, "ok", null));
                    close();
                    break;
                default:
                    send(rsp(id, "syntaxError", null));
                    break;
            }
        }

        private void authenticate(String id, Element command) {
            if ("challenge".equals(command.getAttribute("phase"))) {
                byte[] nonce = new byte[16];
                new SecureRandom().nextBytes(nonce);
                mNonce = Base64.getEncoder().encodeToString(nonce);
                send(rsp(id, "ok", "<Challenge nonce=\"" + mNonce + "\"/>"));
                return;
            }
            // the digest the library computes: SHA-256 of user:password:nonce:cnonce
            String expected = sha256Base64(mUser + ":" + mPassword + ":" + mNonce + ":" + command.getAttribute("cnonce"));
            boolean ok = mUser != null && mUser.equals(command.getAttribute("user"))
                    && expected != null && expected.equals(command.getAttribute("digest"));
            send(rsp(id, ok ? "ok" : "authentication failed", null));
        }

        private String describe(String url) {
            StringBuilder sb = new StringBuilder("<Object url=\"").append(escape(url)).append("\">\n");
            Pattern pattern = Pattern.compile("<(\\w+)\\s+name=\"([^\"]*)\"");
            for (String value : snapshot(mData.get(url))) {
                Matcher matcher = pattern.matcher(value);
                if (!matcher.find()) {
                    continue;
                }
                String type;
                switch (matcher.group(1)) {
                    case "Abs": type = "Absolute"; break;
                    case "Rel": type = "Relative"; break;
                    case "Act": type = "Activity"; break;
                    case "Tim": type = "Time"; break;
                    case "Enm": type = "Enumeration"; break;
                    case "List": type = "ListEntity"; break;
                    default: type = "Text"; break;
                }
                sb.append("    <").append(type).append(" name=\"").append(matcher.group(2)).append("\"/>\n");
            }
            return sb.append("  </Object>").toString();
        }

        private String values(String url) {
            StringBuilder sb = new StringBuilder();
            for (String value : snapshot(mData.get(url))) {
                sb.append("    ").append(value).append('\n');
            }
            return sb.toString();
        }

        private synchronized boolean isSubscribed(String url) {
            return mSubscriptions.containsKey(url);
        }

        private synchronized void subscribe(final String url, long ival) {
            unsubscribe(url);
            mSubscriptions.put(url, mTimer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (mData.containsKey(url)) {
                        send("<Dat url=\"" + escape(url) + "\">\n" + values(url) + "</Dat>");
                    }
                }
            }, 0, Math.max(ival, 50), TimeUnit.MILLISECONDS));
        }

        private synchronized void unsubscribe(String url) {
            ScheduledFuture<?> future = mSubscriptions.remove(url);
            if (future != null) {
                future.cancel(false);
            }
        }

        private synchronized void startHeartbeat(long millis) {
            if (mHeartbeat != null) {
                mHeartbeat.cancel(false);
            }
            mHeartbeat = mTimer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    send("<Status>\n  <Alive/>\n</Status>");
                }
            }, millis, Math.max(millis, 100), TimeUnit.MILLISECONDS);
        }

        private String rsp(String id, String status, String body) {
            StringBuilder sb = new StringBuilder("<Rsp id=\"").append(id).append("\" status=\"").append(status).append("\"");
            if (body == null) {
                return sb.append("/>").toString();
            }
            return sb.append(">\n  ").append(body).append("\n</Rsp>").toString();
        }

        void send(String envelope) {
            try {
                synchronized (mWriter) {
                    mWriter.write(envelope);
                    mWriter.write("\n");
                    mWriter.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        synchronized void close() {
            for (ScheduledFuture<?> future : mSubscriptions.values()) {
                future.cancel(false);
            }
            mSubscriptions.clear();
            if (mHeartbeat != null) {
                mHeartbeat.cancel(false);
            }
            mSessions.remove(this);
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The value lists are replaced whole by put, never changed, so a copy is a snapshot. */
    private static List<String> snapshot(List<String> values) {
        return values == null ? new ArrayList<String>() : new ArrayList<>(values);
    }

    private static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
