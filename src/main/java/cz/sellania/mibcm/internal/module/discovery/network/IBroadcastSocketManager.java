/*
 * Start, stop and listener or debug hookup for UDP discovery; BroadcastSocketManager implements it
 * and BeaconReader drives it.
 */
package cz.sellania.mibcm.internal.module.discovery.network;

import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.discovery.events.IExlapServiceDiscoveryEventListener;

public interface IBroadcastSocketManager {
    void stopExlapDiscovery();
    void startExlapDiscovery();
    void setExlapServiceDiscoveryEventListener(IExlapServiceDiscoveryEventListener exlapServiceDiscoveryEventListener);
    void attachDebugHandler(IDebugHandler debugHandler);
}
