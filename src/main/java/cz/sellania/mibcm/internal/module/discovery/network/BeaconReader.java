/*
 * Turns UDP beacon datagrams into a cached list of EXlap service connections. The socket manager
 * calls onHandlePacket on its listening thread; the payload is parsed into a ServiceBeacon, its
 * port is checked, and the resulting connection is added only if the list does not already hold an
 * equal one. Each new entry first applies any pending invalidate request, then probes reachability
 * of every cached connection and passes a snapshot to the beacon recognizer. startBeaconListening
 * and stopBeaconListening clear the cache and switch the socket manager on or off.
 */
package cz.sellania.mibcm.internal.module.discovery.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.debug.IDebuggable;
import cz.sellania.mibcm.internal.module.discovery.data.EXlapServiceConnection;
import cz.sellania.mibcm.internal.module.discovery.data.ExlapServiceConnectionStatus;
import cz.sellania.mibcm.internal.module.discovery.data.ServiceBeacon;
import cz.sellania.mibcm.internal.module.discovery.helper.ServiceBeaconTagReader;
import cz.sellania.mibcm.internal.module.service.BeaconRecognizer;
import cz.sellania.mibcm.internal.module.service.IBeaconRecognizer;
import cz.sellania.mibcm.internal.module.service.IServiceRegister;
import cz.sellania.mibcm.internal.module.service.ServiceRegister;
import cz.sellania.mibcm.internal.module.service.ServiceType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class BeaconReader implements ISocketMessageHandler, IDebuggable {
    private final ExlapServiceConnectionStatus exlapServiceConnectionStatus;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private final ServiceBeaconTagReader xmlReader = new ServiceBeaconTagReader();
    private final List<EXlapServiceConnection> eXlapServiceConnectionList = Collections.synchronizedList(new ArrayList<EXlapServiceConnection>());
    private IBroadcastSocketManager broadcastSocketManger;
    private IDebugHandler debugHandler;
    /**
     * Makes repeated start or stop calls no-ops.
     */
    private boolean listening = false;
    private final IBeaconRecognizer beaconRecognizer;

    /**
     * Passes itself as the packet handler, so nothing is read until startBeaconListening.
     */
    public BeaconReader(final Context context, final IServiceRegister register) {
        this.exlapServiceConnectionStatus = new ExlapServiceConnectionStatus(context);
        this.broadcastSocketManger = new BroadcastSocketManager(this);
        this.beaconRecognizer = new BeaconRecognizer(context, register);
    }

    /**
     * Forwards the same handler so socket-level and beacon-level messages reach one place.
     */
    public void attachDebugHandler(IDebugHandler debugHandler) {
        this.debugHandler = debugHandler;
        this.broadcastSocketManger.attachDebugHandler(debugHandler);
    }

    @Override
    public void onHandlePacket(DatagramPacket packet) {
        // tokenize xml packet data to EXlap service ip address and port information
        final String data = new String(packet.getData(), 0, packet.getLength());

        try {
            ServiceBeacon serviceBeacon = xmlReader.parse(data);
            if (serviceBeacon != null) {
                final String exlapServiceIpAddress = serviceBeacon.getExlapServiceInetAddress();
                // A non-numeric port throws NumberFormatException, which is caught below and drops
                // the packet.
                final int eXlapServerPortNumber = Integer.parseInt(serviceBeacon.getExlapServiceInetPort());
                // For example, "0" or "70000" is reported as an error and nothing is cached.
                if (eXlapServerPortNumber < 1 || eXlapServerPortNumber > 65535) {
                    this.handleError("Invalid EXlap service port in ServiceBeacon: " + eXlapServerPortNumber);
                    return;
                }
                // A repeated beacon for a known address and port returns false here, so only the
                // first sighting is logged.
                if (this.addNewEXlapServiceConnection(new EXlapServiceConnection(exlapServiceIpAddress, eXlapServerPortNumber))) {
                    this.handleDebug("New EXlap service " + serviceBeacon.toString());
                }
            }
            else {
                this.handleDebug("Error when parsing ServiceBeacon. Null was return from xml parser object!");
            }
        } catch (XmlPullParserException e) {
            // Any failure reports its message and drops this packet; the listening loop keeps
            // running.
            this.handleError(e.getMessage());
        } catch (NumberFormatException e) {
            this.handleError(e.getMessage());
        } catch (IOException e) {
            this.handleError(e.getMessage());
        }

    }

    /**
     * Returns true only when the connection was not yet cached; the recognizer is notified only in
     * that case.
     */
    private boolean addNewEXlapServiceConnection(EXlapServiceConnection eXlapServiceConnection) {
        // process invalidate request
        if (invalidate != null) {
            // Matches are collected under the lock and removed afterwards, so the list is not
            // changed while it is being iterated.
            List<EXlapServiceConnection> itemToRemoveList = new ArrayList<>();
            synchronized (eXlapServiceConnectionList) {
                for (EXlapServiceConnection connection : eXlapServiceConnectionList) {
                    if (connection.getServiceType() == invalidate) {
                        itemToRemoveList.add(connection);
                    }
                }
            }
            for (EXlapServiceConnection itemToRemove : itemToRemoveList) {
                eXlapServiceConnectionList.remove(itemToRemove);
            }

            ServiceRegister.log("Invalidating " + invalidate + " beacon cache. Affected beacon count: " + itemToRemoveList.size());
            itemToRemoveList.clear();
            // Reset so one request clears the cache only once.
            invalidate = null;
        }

        boolean received = false;
        if (!eXlapServiceConnectionList.contains(eXlapServiceConnection)) {
            eXlapServiceConnectionList.add(eXlapServiceConnection);
            // Copied under the lock so reachability checks and the recognizer see a fixed list
            // even if start/stop clears the cache meanwhile.
            List<EXlapServiceConnection> snapshot;
            synchronized (eXlapServiceConnectionList) {
                snapshot = new ArrayList<>(eXlapServiceConnectionList);
            }
            // Probes every cached connection, not only the new one; this runs on the listening
            // thread, so the next datagram is not read until all probes return.
            this.checkReachabilityOfExlapConnections(snapshot);
            received = true;

            // notify beacon recognizer
            this.beaconRecognizer.onConnectionFound(snapshot);
        }

        return received;
    }

    /**
     * The snapshot shares the connection objects with the cache, so the reachability flag set here
     * is visible through the cached list too.
     */
    private void checkReachabilityOfExlapConnections(List<EXlapServiceConnection> eXlapServiceConnectionList) {
        for (EXlapServiceConnection eXlapServiceConnection : eXlapServiceConnectionList) {
            Log.d(ServiceRegister.LogTag, "Trying to create socket on " + eXlapServiceConnection.getInetAddress() + ":" +
                    eXlapServiceConnection.getPort() + " with 10000s timeout.");
            eXlapServiceConnection.setReachability(this.exlapServiceConnectionStatus.isServiceReachable(eXlapServiceConnection));
        }
    }

    private void handleDebug(String message) {
        // Messages are silently dropped when no debug handler is attached.
        if (this.debugHandler != null) {
            this.debugHandler.onHandleDebug(message);
        }
    }

    private void handleError(String message) {
        if (this.debugHandler != null) {
            this.debugHandler.onHandleError(message);
        }
    }

    public void startBeaconListening() {
        if (!listening) {
            ServiceRegister.log("Starting Beacon Listening");
            // Clearing before starting lets beacons seen in an earlier session be treated as new
            // again.
            this.eXlapServiceConnectionList.clear();
            this.broadcastSocketManger.startExlapDiscovery();
            listening = true;
        }
    }

    public void stopBeaconListening() {
        if (listening) {
            ServiceRegister.log("Stopping Beacon Listening");
            this.broadcastSocketManger.stopExlapDiscovery();
            this.eXlapServiceConnectionList.clear();
            listening = false;
        }
    }

    /**
     * Volatile because it is written by the caller of invalidateBeaconCache and read on the
     * listening thread.
     */
    private volatile ServiceType invalidate = null;
    /**
     * Only records the request; removal happens when the next valid beacon reaches
     * addNewEXlapServiceConnection. A later call replaces a pending type, and null cancels it.
     */
    public void invalidateBeaconCache(ServiceType invalidate) {
        ServiceRegister.log("Received invalidate beacon cache request. Broken service: " + invalidate);
        this.invalidate = invalidate;
    }
}
