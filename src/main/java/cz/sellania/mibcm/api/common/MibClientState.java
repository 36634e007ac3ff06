package cz.sellania.mibcm.api.common;

/**
 * This enum stores MIB client states.
 */
public enum MibClientState {
    /**
     * Declaration order fixes the ordinal() values, so reordering changes them.
     */
    DISCOVERING,
    CONNECTED,
    DISCONNECTED,
    CONNECTION_UNSTABLE,
    CONNECTING
}
