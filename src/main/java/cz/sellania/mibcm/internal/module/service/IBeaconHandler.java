package cz.sellania.mibcm.internal.module.service;

/**
 * Handler for adding and removing connection services in the register.
 */
public interface IBeaconHandler {
    /**
     * Add concrete service into register
     */
    void addService(IConnectionService connectionService);

    /**
     * Removes concrete service from register
     */
    void removeService(IConnectionService connectionService);

}
