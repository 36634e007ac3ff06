/*
 * Listener with all five callbacks left empty, so a subclass can override only the discovery
 * events it cares about. Any event not overridden is simply ignored.
 */
package cz.sellania.mibcm.internal.module.discovery.events;

import cz.sellania.mibcm.internal.module.discovery.data.EXlapServiceConnection;

import java.util.List;

/**
 * Default implementation of {@link IExlapServiceDiscoveryEventListener}
 *
 * This implementation can be overrided for any events necessary.
 */
public class DefaultExlapServiceDiscoveryEventListener implements IExlapServiceDiscoveryEventListener {
    /**
     * The default ignores the list of endpoints found.
     */
    @Override
    public void onExlapServiceFound(List<EXlapServiceConnection> exlapServiceConnections) {

    }

    @Override
    public void onExlapDetectorTryingToConnect(String ip, int port)
    {

    }

    @Override
    public void onServiceBeaconReceived() {

    }

    @Override
    public void onExlapServiceDiscoveryStarted() {

    }

    @Override
    public void onExlapServiDiscoveryStoped() {

    }
}
