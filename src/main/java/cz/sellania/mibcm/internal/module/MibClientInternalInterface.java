/*
 * Internal contract of the client singleton: the public client interface plus debug attachment,
 * endpoint requests, extra diagnostic listeners, credentials, heartbeat and access to the current
 * address and port. MibClientInternal is its implementation here; nearly every method there
 * forwards to the exlap client.
 */
package cz.sellania.mibcm.internal.module;

import cz.sellania.mibcm.api.interfaces.MibClientInterface;
import cz.sellania.mibcm.api.interfaces.MibClientStateListener;
import cz.sellania.mibcm.internal.module.debug.IConnectivityPhaseListener;
import cz.sellania.mibcm.internal.module.debug.IDebuggable;
import cz.sellania.mibcm.internal.module.debug.IExlapCommunicationEventListener;
import cz.sellania.mibcm.internal.module.debug.ModuleStatisticsListener;
import cz.sellania.mibcm.internal.module.discovery.events.IExlapServiceDiscoveryEventListener;
import cz.sellania.mibcm.internal.module.protocol.InternalModuleEventListener;

import java.io.File;

public interface MibClientInternalInterface extends MibClientInterface, IDebuggable {

    boolean generateJava(File javaDir);

    void setExlapServiceDiscoveryEventListener(IExlapServiceDiscoveryEventListener exlapServiceDiscoveryEventListener);

    /**
     * MibClientInternal hands the callback straight to its exlap client.
     */
    void requestForEndpoints(EndPointsCallback callback);

    void generateDataCatalogue();

    void addConnectivityPhaseListener(IConnectivityPhaseListener connectivityPhaseListener);

    void removeConnectivityPhaseListener(IConnectivityPhaseListener connectivityPhaseListener);

    void addExlapCommunicationEventListener(IExlapCommunicationEventListener exlapCommunicationEventListener);

    void removeExlapCommunicationEventListener(IExlapCommunicationEventListener exlapCommunicationEventListener);

    void setCredentials(String login, String password);

	/**
	 * MibClientInternal passes the value unchanged to the exlap client's heartbeat interval.
	 */
	void setHeartbeat(int heartbeatTime);

	void setInternalModuleEventListener(InternalModuleEventListener internalModuleEventListener);

    /**
     * MibClientInternal reads this and the port directly from its exlap client.
     */
    String getInetAddress();

    int getInetPort();

    String getGatewaySwVersion();

    void addModuleStatisticsListener(ModuleStatisticsListener moduleStatisticsListener);

    void removeModuleStatisticsListener(ModuleStatisticsListener moduleStatisticsListener);

    String getGatewayHwVersion();

	/**
	 * MibClientInternal keeps the listener in its own list for discovery notices and also adds it
	 * to the exlap client.
	 */
	void addMibClientStateListener(MibClientStateListener clientStateListener);

	void removeMibClientStateListener(MibClientStateListener clientStateListener);
}
