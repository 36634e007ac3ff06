/*
 * Callbacks for exlap connection state; MibClientInternal maps each onto its MibClientState.
 */
package cz.sellania.mibcm.internal.module;

public interface ExlapStateListener {

	void connecting();

	void connected();

	void disconnected();

	void connectionUnstable();
}
