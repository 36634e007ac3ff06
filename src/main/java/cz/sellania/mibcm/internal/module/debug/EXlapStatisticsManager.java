/*
 * Broadcasts protocol traffic events to registered listeners by turning each CommunicationEvents
 * constant into the matching no-argument callback on IExlapCommunicationEventListener.
 * ModuleStateMonitor.event posts calls to event onto the main thread. The listener list is a plain
 * ArrayList, so registration and dispatch share it without locking.
 */
package cz.sellania.mibcm.internal.module.debug;

import java.util.ArrayList;
import java.util.List;

public class EXlapStatisticsManager {

	/**
	 * Manager sending info about various events occured during communication.
	 */
	private List<IExlapCommunicationEventListener> exlapCommunicationEventListeners = new ArrayList<IExlapCommunicationEventListener>();

	/**
	 * Duplicates are allowed, so a listener added twice receives every event twice, and remove
	 * drops only one occurrence.
	 */
	public void addExlapCommunicationEventListener(IExlapCommunicationEventListener listener){
		exlapCommunicationEventListeners.add(listener);
	}

	public void removeExlapCommunicationEventListener(IExlapCommunicationEventListener listener){
		exlapCommunicationEventListeners.remove(listener);
	}


	/**
	 * Each of the nineteen listener methods has exactly one case here, and a call reaches only
	 * that one method per listener. Firing SERVER_SENT_RESPONSE_ON_ALIVE_COMMAND does not also
	 * fire serverSentAnyResponse, so a caller wanting both must call event twice. A constant with
	 * no case produces no callback, and a null argument throws NullPointerException at the switch
	 * once any listener is registered.
	 */
	public void event(CommunicationEvents events){
		for (IExlapCommunicationEventListener listener : exlapCommunicationEventListeners){
			switch (events){
				case SERVER_SENT_RESPONSE_ON_ALIVE_COMMAND:
					listener.serverSentResponseOnAliveCOmmand();
					break;
				case SERVER_SENT_RESPONSE_ON_HEARTBEAT_COMMAND:
					listener.serverSentResponseOnHeartBeatCOmmand();
					break;
				case SERVER_SENT_DATA_LOSS_STATUS:
					listener.serverSentDataLossStatus();
					break;
				case SERVER_SENT_BYE_STATUS:
					listener.serverSentByeStatus();
					break;
				case SERVER_SENT_INIT_STATUS:
					listener.serverSentInitStatus();
					break;
				case SERVER_SENT_ANY_RESPONSE:
					listener.serverSentAnyResponse();
					break;
				case SERVER_SENT_ALIVE_STATUS:
					listener.serverSentAliveStatus();
					break;
				case CLIENT_SENT_BYE_COMMAND:
					listener.clientSentByeCommand();
					break;
				case CLIENT_SENT_PROTOCOL_COMMAND:
					listener.clientSentProtocolCommand();
					break;
				case CLIENT_SENT_HEARTBEAT_COMMAND:
					listener.clientSentHeartbeatCommand();
					break;
				case CLIENT_SENT_AUTH_CHALLENGE_COMMAND:
					listener.clientSentAuthChallengeCommand();
					break;
				case CLIENT_SENT_AUTH_RESPONSE_COMMAND:
					listener.clientSentAuthResponseCommand();
					break;
				case CLIENT_SENT_ANY_COMMAND:
					listener.clientSentAnyCommand();
					break;
				case CLIENT_SENT_ALIVE_COMMAND:
					listener.clientSentAliveCommand();
					break;
				case SERVER_SENT_ANY_STATUS:
					listener.serverSentAnyStatus();
					break;
				case SERVER_SENT_RESPONSE_ON_PROTOCOL_COMMAND:
					listener.serverSentResponseOnProtocolCommand();
					break;
				case SERVER_SENT_RESPONSE_ON_AUTH_CHALLENGE_COMMAND:
					listener.serverSentResponseOnAuthChallengeCommand();
					break;
				case SERVER_SENT_RESPONSE_ON_AUTH_RESPONSE_COMMAND:
					listener.serverSentResponseOnAuthResponseCOmmand();
					break;
				case SERVER_SENT_RESPONSE_BYE_COMMAND:
					listener.serverSentResponseOnByeCommand();
					break;
			}
		}
	}
}
