package cz.quatano.android.oneapp.addonlib.mib;

/**
 * Interface definition for a callback to be invoked when the state of the client changes.
 *
 */
public interface ClientStateListener {

    /**
     * Called when the client state changes.
     *
     * @param state new service state
     */
    void onStateChanged(ClientState state);
}
