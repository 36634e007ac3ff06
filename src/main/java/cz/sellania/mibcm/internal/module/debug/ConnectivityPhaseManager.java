/*
 * Fans a connection-state change out to every registered phase listener by mapping each
 * ModuleConnectionState constant onto one listener method. ModuleStateMonitor calls state on the
 * main thread after its setState posts.
 */
package cz.sellania.mibcm.internal.module.debug;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityPhaseManager {

	/**
	 * Callback when {@link ModuleConnectionState} is changed.
	 */
	private List<IConnectivityPhaseListener> connectivityPhaseListeners = new ArrayList<IConnectivityPhaseListener>();

	public void addConnectivityPhaseListener(IConnectivityPhaseListener listener){
		connectivityPhaseListeners.add(listener);
	}

	public void removeConnectivityPhaseListener(IConnectivityPhaseListener listener){
		connectivityPhaseListeners.remove(listener);
	}

	/**
	 * Runs the switch once per listener, in registration order. Only CONNECTING forwards
	 * phaseData, and WAITING_FOR_OUTSIDE_EVENT is routed to onPhaseWaitingForWifiCHangeState. A
	 * null state throws NullPointerException at the switch, but only when at least one listener is
	 * registered.
	 */
	public void state(ModuleConnectionState state, ModuleConnectionStateData phaseData){

		for (IConnectivityPhaseListener listener : connectivityPhaseListeners){
			switch (state){
				case NOT_EXIST:
					listener.onPhaseNotExist();
					break;
				case CONNECTING:
					listener.onPhaseConnecting(phaseData);
					break;
				case READING_FROM_TCP:
					listener.onPhaseReadingFromTCP();
					break;
				case CLEANING:
					listener.onPhaseCleaning();
					break;
				case WAITING_FOR_NEXT_CONNECT:
					listener.onPhaseWaitingForNextConnect();
					break;
				case WAITING_FOR_OUTSIDE_EVENT:
					listener.onPhaseWaitingForWifiCHangeState();
					break;
				case DYING:
					listener.onPhaseDying();
					break;
				case CONNECTION_WITH_EXLAP_SERVICE_ESTABLISHED:
					listener.onPhaseConnectionWithExlapServiceEstablished();
					break;

			}
		}
	}
}
