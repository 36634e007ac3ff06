package cz.sellania.mibcm.internal.module.service;

import cz.sellania.mibcm.internal.module.discovery.data.EXlapServiceConnection;

/**
 * IConnectionService represents the interface for service that holds a connection.
 * Service should be used for getting connections matched in range of appropriate interface.
 * Service does not make any connection, it only holds a list of data.
 */

public interface IConnectionService {

    /**
     * Start observing availability of this service.
     */
    void enable();

    /**
     * Stop observing availability of this service and drop held connections.
     */
    void disable();

    /**
     * Return a usable connection over supported interface, or null.
     */
    EXlapServiceConnection getExlapConnection();

    /**
     * Add new connection found over this service and let register decide what to prefer.
     */
    void addExlapConnection(EXlapServiceConnection eXlapServiceConnection);

    /**
     * Should be called as soon as some Service, connection over this interface is present and is promised
     * to be usable.
     */
    void serviceAvailable();
    /**
     * Should be called when this service is not usable anymore,
     * so the register can switch to something else.
     */
    void serviceLost();

    /**
     * The service type as predefined.
     */
    ServiceType getServiceType();

}
