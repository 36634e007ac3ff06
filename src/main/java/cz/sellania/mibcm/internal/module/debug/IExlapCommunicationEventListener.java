/*
 * Receives one no-argument callback per kind of Exlap command or status, as dispatched by
 * EXlapStatisticsManager.event, so only the occurrence is reported. The Any callbacks are separate
 * events and are not fired alongside the specific ones by that dispatcher.
 */
package cz.sellania.mibcm.internal.module.debug;

/**
 * Listener notified on sending/receiving Exlap commands and statuses.
 */
public interface IExlapCommunicationEventListener {
	void serverSentByeStatus();

	void serverSentInitStatus();

	void serverSentAnyResponse();

	void serverSentAliveStatus();

	void clientSentByeCommand();

	void clientSentProtocolCommand();

	void clientSentHeartbeatCommand();

	void serverSentResponseOnProtocolCommand();

	void serverSentResponseOnAuthChallengeCommand();

	void serverSentResponseOnAuthResponseCOmmand();

	void clientSentAuthChallengeCommand();

	void clientSentAuthResponseCommand();

	void clientSentAnyCommand();

	void serverSentResponseOnAliveCOmmand();

	void serverSentResponseOnHeartBeatCOmmand();

	void serverSentResponseOnByeCommand();

	void serverSentDataLossStatus();

	void clientSentAliveCommand();

	void serverSentAnyStatus();
}
