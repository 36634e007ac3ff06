/*
 * Adds automatic connect and disconnect calls to the exlap client operations.
 */
package cz.sellania.mibcm.internal.module;

public interface ICommunicationModule extends ExlapClientInterface {

	void autoConnect();

	void autoDisconnect();

}
