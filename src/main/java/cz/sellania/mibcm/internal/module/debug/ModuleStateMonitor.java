/*
 * Tracks the current connection state and routes state changes, protocol events and statistics to
 * their three listener managers. State changes and protocol events are posted to the Android main
 * looper, so phase and event listeners always run on the main thread. Statistics are delivered on
 * whichever thread calls sendStatisticsData. A caller may read getState right after setState and
 * see the new value before any listener has been told.
 */
package cz.sellania.mibcm.internal.module.debug;

import android.os.Handler;
import android.os.Looper;

public class ModuleStateMonitor {

	/**
	 * Current module's state.
	 */
	private volatile ModuleConnectionState moduleConnectionState;

	/**
	 * Handler posting to the main thread.
	 */
	private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());


	/**
	 * All related stuff related to connection establishing and destroying.
	 */
	private final ConnectivityPhaseManager connectivityPhaseManager = new ConnectivityPhaseManager();

	/**
	 * Changes related to E-Xlap communication. This includes typs of messages exchanged between source and module.
	 */
	private final EXlapStatisticsManager eXlapStatisticsManager = new EXlapStatisticsManager();

	private final ModuleStatisticsManager moduleStatisticsManager = new ModuleStatisticsManager();

	public void addModuleStatisticsListenerListener(ModuleStatisticsListener listener){
		moduleStatisticsManager.addModuleStatisticsListener(listener);
	}

	public void removeModuleStatisticsListener(ModuleStatisticsListener listener){
		moduleStatisticsManager.removeModuleStatistics(listener);
	}

	public void addConnectivityPhaseListener(IConnectivityPhaseListener listener){
		connectivityPhaseManager.addConnectivityPhaseListener(listener);
	}

	public void removeConnectivityPhaseListener(IConnectivityPhaseListener listener){
		connectivityPhaseManager.removeConnectivityPhaseListener(listener);
	}

	public void addExlapCommunicationEventListener(IExlapCommunicationEventListener listener){
		eXlapStatisticsManager.addExlapCommunicationEventListener(listener);
	}

	public void removeExlapCommunicationEventListener(IExlapCommunicationEventListener listener){
		eXlapStatisticsManager.removeExlapCommunicationEventListener(listener);
	}

	public synchronized ModuleConnectionState getState(){
		return moduleConnectionState;
	}

	public synchronized void setState(ModuleConnectionState state){
		setState(state, null);
	}

	public void sendStatisticsData(StatisticsData data){
		moduleStatisticsManager.sendStatisticsData(data);
	}

	/**
	 * Because this method is synchronized, concurrent setState calls store and post in the same
	 * order, and the main-thread Handler runs posts in that order, so listeners see states in the
	 * sequence they were set. Each Runnable captures its own state and data, so a later setState
	 * cannot change what an earlier, still-queued dispatch reports.
	 */
	public synchronized void setState(final ModuleConnectionState moduleConnectionState, final ModuleConnectionStateData phaseData)
	{
		this.moduleConnectionState = moduleConnectionState;
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				connectivityPhaseManager.state(moduleConnectionState, phaseData);
			}
		});
	}

	public void event(final CommunicationEvents communicationEvent)
	{
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				eXlapStatisticsManager.event(communicationEvent);
			}
		});
	}
}
