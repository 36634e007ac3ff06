package cz.sellania.mibcm.internal.module.service;

/**
 * Listener for changes of the connection list.
 */
public interface IConnectionHandler {

    /**
     * Carries no arguments, so the listener has to read the list itself.
     */
    void onConnectionListChanged();

}
