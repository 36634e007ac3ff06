package cz.sellania.mibcm.internal.module.debug;

/**
 * Possible stages of connection.
 */
public enum ModuleConnectionState {
	// Socket device is just created
	NOT_EXIST,
	// creating socket and connection to a remote host
	CONNECTING,
	// reading from Socket
	READING_FROM_TCP,
	// connection established
	CONNECTION_WITH_EXLAP_SERVICE_ESTABLISHED,
	// cleaning socket resources
	CLEANING,
	// selection not initialized in this case
	WAITING_FOR_NEXT_CONNECT,
	// waiting for outside resons to continue processing
	WAITING_FOR_OUTSIDE_EVENT,
	// device is close to be finalized
	DYING
}
