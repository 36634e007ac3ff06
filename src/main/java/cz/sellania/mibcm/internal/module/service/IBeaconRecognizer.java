package cz.sellania.mibcm.internal.module.service;

import cz.sellania.mibcm.internal.module.discovery.data.EXlapServiceConnection;

import java.util.List;

/**
 * Receives connections built from retrieved beacon packages and passes them
 * to the matching service through the register.
 */
public interface IBeaconRecognizer {
    /**
     * Called with the list of connections found.
     */
    void onConnectionFound(List<EXlapServiceConnection> connectionList);



}
