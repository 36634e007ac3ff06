/*
 * Runs one background thread that binds a UDP socket to BROADCAST_PORT with address reuse and
 * broadcast enabled, reads datagrams in a loop and hands them to the ISocketMessageHandler on that
 * thread. If binding fails or the socket closes without an interrupt, it waits 10000 ms and tries
 * again. Start and stop events are posted to the discovery listener on the main looper.
 * stopExlapDiscovery interrupts the thread and closes the shared socket field to end a blocking
 * receive.
 */
package cz.sellania.mibcm.internal.module.discovery.network;

import android.os.Handler;
import android.os.Looper;

import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.discovery.events.IExlapServiceDiscoveryEventListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class BroadcastSocketManager implements IBroadcastSocketManager {
    /**
     * Listener callbacks are posted here so they run on the main thread, not the listening thread.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    // The UDP port the car unit's beacons arrive on; the setting mibcm.broadcastPort points it elsewhere.
    public static final int BROADCAST_PORT = Integer.getInteger("mibcm.broadcastPort", 28500);
    public final String LISTENING_ON_UDP_THREAD_NAME = "LUT";
    public final String STOP_LISTENING_ON_UDP_THREAD_NAME = "SLUT";
    private final ISocketMessageHandler socketMessageHandler;
    /**
     * Replaced by the listening thread on each bind attempt and read by stopExlapDiscovery to
     * close it.
     */
    private DatagramSocket socket;
    /**
     * Non-null while a listening thread is active; volatile so start and stop called from other
     * threads see the current value.
     */
    private volatile Thread listeningOnUdpThread = null;
    private volatile Thread stopListeningOnUdpThread = null;
    private IExlapServiceDiscoveryEventListener exlapServiceDiscoveryEventListener;
    private IDebugHandler debugHandler;

    public BroadcastSocketManager(ISocketMessageHandler socketHandler) {
        this.socketMessageHandler = socketHandler;
    }

    public void setExlapServiceDiscoveryEventListener(IExlapServiceDiscoveryEventListener exlapServiceDiscoveryEventListener) {
        this.exlapServiceDiscoveryEventListener = exlapServiceDiscoveryEventListener;
    }

    public void attachDebugHandler(IDebugHandler debugHandler) {
        this.debugHandler = debugHandler;
    }

    @Override
    public void stopExlapDiscovery() {
        if (this.listeningOnUdpThread != null) {
            // closing the socket also unblocks a pending socket.receive()
            listeningOnUdpThread.interrupt();
            // Cleared before the thread finishes so a new start can launch a fresh thread at once.
            listeningOnUdpThread = null;
            if (this.socket != null) this.socket.close();
        }
    }

    @Override
    public void startExlapDiscovery() {
        // Guards against running two listening threads.
        if (this.listeningOnUdpThread != null) return;

        // listening on udp
        this.listeningOnUdpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener is read when the thread starts, so one set later gets no
                    // started event for this run.
                    if (exlapServiceDiscoveryEventListener != null) {
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                exlapServiceDiscoveryEventListener.onExlapServiceDiscoveryStarted();
                            }
                        });
                    }
                    // trying to connect to specific service (UDP socket port)
                    while (!Thread.currentThread().isInterrupted()) {
                        DatagramSocket socket = null;
                        try {
                            handleDebug("Trying to open UDP port " + BROADCAST_PORT + ".");
                            // Created unbound so address reuse can be set before binding, where it
                            // takes effect.
                            socket = new DatagramSocket(null);
                            BroadcastSocketManager.this.socket = socket;
                            socket.setReuseAddress(true);
                            socket.setBroadcast(true);
                            // Binds to the wildcard address; a port already in use throws
                            // SocketException, handled below by retrying later.
                            socket.bind(new InetSocketAddress(BROADCAST_PORT));

                            // listening on UDP loop
                            while (!Thread.currentThread().isInterrupted() && !socket.isClosed()) {
                                try {
                                    // A fresh buffer per datagram lets the handler keep the
                                    // packet; datagrams longer than 1024 bytes are truncated.
                                    byte[] buf = new byte[1024];
                                    DatagramPacket recv = new DatagramPacket(buf, buf.length);
                                    socket.receive(recv);

                                    // Skips a packet that arrived just as stop was requested.
                                    if (socketMessageHandler != null && !Thread.currentThread().isInterrupted())
                                        socketMessageHandler.onHandlePacket(recv);

                                } catch (IOException e) {
                                    handleError(e.getMessage());
                                }
                            }

                            // closing socket
                            if (socket != null) {
                                handleDebug("Closing UDP socket " + BROADCAST_PORT + ".");
                                socket.close();
                            }
                        } catch (SocketException e) {
                            // when can't bind new socket to the port (port is taken)
                            if (socket != null) socket.close();
                            handleError(e.getMessage());
                        }

                        // After an interrupt the wait is skipped so the thread ends promptly.
                        if (!Thread.currentThread().isInterrupted()) {
                            handleDebug("Could not open UDP port " + BROADCAST_PORT + ". Next attemt to open UDP port " + BROADCAST_PORT + " for " + 10000 + ".");
                            // An interrupt during this wait throws InterruptedException, which
                            // ends the thread through the catch below.
                            Thread.sleep(10000);
                        }
                    }
                } catch (InterruptedException interruptedException) {
                    handleDebug("Listening on udp port " + BROADCAST_PORT + " terminated.");
                } finally {
                    // Clears the field only if it still points to this thread, so a thread started
                    // after stop is not erased.
                    if (listeningOnUdpThread == Thread.currentThread()) listeningOnUdpThread = null;
                    // Runs on every exit path, so a listener set at exit time gets one stopped
                    // event per run.
                    if (exlapServiceDiscoveryEventListener != null) {
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                exlapServiceDiscoveryEventListener.onExlapServiDiscoveryStoped();
                            }
                        });
                    }
                }
            }
        }, LISTENING_ON_UDP_THREAD_NAME);
        listeningOnUdpThread.start();
    }

    private void handleDebug(String message) {
        // Prefixing the thread name, such as "LUT", shows which thread produced each message.
        String threadName = Thread.currentThread().getName();
        if (debugHandler != null) this.debugHandler.onHandleDebug(threadName + " " + message);
    }

    private void handleInfo(String message) {
        String threadName = Thread.currentThread().getName();
        if (debugHandler != null) this.debugHandler.onHandleInfo(threadName + " " + message);
    }

    private void handleError(String message) {
        String threadName = Thread.currentThread().getName();
        if (debugHandler != null) this.debugHandler.onHandleError(threadName + " " + message);
    }

}
