/*
 * Contract for starting and stopping EXlap service discovery and registering a listener for its
 * start and stop events.
 */
package cz.sellania.mibcm.internal.module.discovery.network;

import cz.sellania.mibcm.internal.module.discovery.events.IExlapServiceDiscoveryEventListener;

public interface IExlapServiceConnectionDetector {
    void stopExlapDiscovery();
    void startExlapDiscovery();
    void setExlapServiceDiscoveryEventListener(IExlapServiceDiscoveryEventListener exlapServiceDiscoveryEventListener);
}
