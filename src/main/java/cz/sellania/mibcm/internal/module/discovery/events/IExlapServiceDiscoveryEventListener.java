/*
 * Callbacks that a discovery process reports to: its start and stop, each connection attempt with
 * its address and port, each service beacon received, and the list of endpoints found.
 */
package cz.sellania.mibcm.internal.module.discovery.events;

import cz.sellania.mibcm.internal.module.discovery.data.EXlapServiceConnection;

import java.util.List;

public interface IExlapServiceDiscoveryEventListener {
    void onExlapServiceFound(List<EXlapServiceConnection> exlapServiceConnections);

    void onExlapDetectorTryingToConnect(String inetAddress, int port);

    void onServiceBeaconReceived();

    void onExlapServiceDiscoveryStarted();

    void onExlapServiDiscoveryStoped();
}
