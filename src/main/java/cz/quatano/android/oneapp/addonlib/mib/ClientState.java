package cz.quatano.android.oneapp.addonlib.mib;

/**
 * {@link MibClient} state. What is actual state of updates from MIB system,
 * client is waiting for updates (not receiving) first.
 *
 */
public class ClientState {

    /**
     * Current data source state.
     */
    public enum State {
        /** RPA service in not connected, but there is no error */
        DISCOVERING,
        /** MIB system is connected and should be sending updates */
        CONNECTED,
        /** MIB system not communicating from some reason */
        DISCONNECTED,
        /** Connection is not stable, but data should be delivered as soon as possible */
        CONNECTION_UNSTABLE,
        /** Connecting to MIB system through RPA service */
        CONNECTING
    }
    /** Current state of service, see {@link State} documentation. */
    public final State state;

    /** Time of creation of this state */
    public final long updatedAt;

    /**
     * Constructor.
     *
     * @param state service state
     */
    public ClientState(State state) {
        super();
        this.state = state;
        // This is the wall-clock time this object was built, not when the connection entered the
        // state.
        updatedAt = System.currentTimeMillis();
    }
}
