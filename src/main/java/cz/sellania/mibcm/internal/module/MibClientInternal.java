/*
 * Process-wide singleton that fronts an ExlapClient and a ServiceRegister, passing most calls
 * straight to the exlap client. It runs in one of two modes: connect() starts automatic discovery
 * through the service register, while connect(address, port) opens a manual link. Each mode blocks
 * the other until disconnect clears both flags. The object also registers itself as an exlap state
 * listener to keep mibClientState current, and it posts discovery notices to client state
 * listeners on the main thread. disconnect reads that state to decide whether those listeners
 * still need a disconnected notice.
 */
package cz.sellania.mibcm.internal.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cz.sellania.mibcm.api.IVersionService;
import cz.sellania.mibcm.api.common.DataListener;
import cz.sellania.mibcm.api.common.MibClientState;
import cz.sellania.mibcm.api.interfaces.MibClientStateListener;
import cz.sellania.mibcm.data.DataObject;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;
import cz.sellania.mibcm.internal.module.debug.IConnectivityPhaseListener;
import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.debug.IDebuggable;
import cz.sellania.mibcm.internal.module.debug.IExlapCommunicationEventListener;
import cz.sellania.mibcm.internal.module.debug.ModuleStatisticsListener;
import cz.sellania.mibcm.internal.module.discovery.events.IExlapServiceDiscoveryEventListener;
import cz.sellania.mibcm.internal.module.protocol.ExlapClient;
import cz.sellania.mibcm.internal.module.protocol.FunctionCallHandler;
import cz.sellania.mibcm.internal.module.protocol.InternalModuleEventListener;
import cz.sellania.mibcm.internal.module.service.IConnectionService;
import cz.sellania.mibcm.internal.module.service.IServiceRegister;
import cz.sellania.mibcm.internal.module.service.ServiceRegister;
import cz.sellania.mibcm.internal.module.service.ServiceType;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MibClientInternal implements ExlapStateListener, ExlapClientInterface, MibClientInternalInterface, IDebuggable {

	/**
	 * Volatile so the double-checked lock in getInstance never hands another thread a partly built
	 * instance.
	 */
	private static volatile MibClientInternal mibClient;

	/**
	 * Bound to the main looper, so every listener notice posted here runs on the UI thread.
	 */
	private final Handler mainThreadHandler;
	private final List<MibClientStateListener> mibClientStateListenerList;
	private final IVersionService versionService;
	/**
	 * Set only while automatic discovery is active; the posted discovering notice rechecks it on
	 * the main thread.
	 */
	private volatile boolean autoConnecting;
	private final ExlapClient exlapClient;
	private IServiceRegister serviceRegister;
	private MibClientState mibClientState;
	private IDebugHandler debugHandler;

	/**
	 * True once connect(address, port) has started a manual link; it blocks connect() until
	 * disconnect resets it.
	 */
	private boolean manualConnect = false;

	/**
	 * Only the context passed on the first call builds the instance; later calls return that
	 * instance and ignore their argument.
	 */
	public static final MibClientInternal getInstance(Context context) {
		MibClientInternal localReference = mibClient;
		if (localReference == null) {
			synchronized (MibClientInternal.class) {
				localReference = mibClient;
				if (localReference == null) {
					localReference = (mibClient = new MibClientInternal(context));
				}
			}
		}

		return localReference;
	}

	private MibClientInternal(Context context) {
		this.mainThreadHandler = new Handler(Looper.getMainLooper());
		this.mibClientStateListenerList = new ArrayList<>();
		this.exlapClient = new ExlapClient(new FunctionCallHandler());
		this.versionService = new AppVersionService(context);
		// The register gets the exlap client and the state listener list; registering this object
		// afterwards makes mibClientState follow the exlap state callbacks.
		this.serviceRegister = new ServiceRegister(context, exlapClient);
		((ServiceRegister) serviceRegister).setClientStateListeners(mibClientStateListenerList);
		this.exlapClient.addExlapClientStateListener(this);
	}

	public String getCmVersion() {
		return versionService.getVersion();
	}

	@Override
	public void generateDataCatalogue() {
		this.exlapClient.generateJavaCode();
	}

	@Override
	public void connect() {
		// A manual link started by connect(address, port) suppresses automatic discovery entirely.
		if (manualConnect) return;
		// Repeated calls while discovery is already running do nothing, so the register is enabled
		// once per session.
		if (!autoConnecting) {
			autoConnecting = true;
			serviceRegister.enableAutoConnection();
			String message = "Starting exlap discovery service.";
			handleDebug(message);
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					// Rechecked because disconnect may run between post and execution; then no
					// discovering notice is sent and the state never becomes DISCOVERING.
					if (!autoConnecting) return;
					mibClientState = MibClientState.DISCOVERING;
					for (MibClientStateListener listener : mibClientStateListenerList) {
						listener.discovering();
					}
				}
			});
		}
	}

	@Override
	public String getInetAddress() {
		return this.exlapClient.getInetAddress();
	}

	@Override
	public int getInetPort() {
		return this.exlapClient.getInetPort();
	}

	@Override
	public void addMibClientStateListener(MibClientStateListener listener) {
		// The listener goes into the local list for discovery notices and is also handed to the
		// exlap client for its connection events.
		this.mibClientStateListenerList.add(listener);
		this.exlapClient.addExlapClientStateListener(listener);
	}

	@Override
	public void removeMibClientStateListener(MibClientStateListener listener) {
		this.mibClientStateListenerList.remove(listener);
		this.exlapClient.removeExlapClientStateListener(listener);
	}

	@Override
	public void addConnectivityPhaseListener(IConnectivityPhaseListener connectivityPhaseListener) {
		this.exlapClient.addConnectivityPhaseListener(connectivityPhaseListener);
	}

	@Override
	public void removeConnectivityPhaseListener(IConnectivityPhaseListener connectivityPhaseListener) {
		this.exlapClient.removeConnectivityPhaseListener(connectivityPhaseListener);
	}

	@Override
	public void addExlapCommunicationEventListener(IExlapCommunicationEventListener exlapCommunicationEventListener) {
		this.exlapClient.addExlapCommunicationEventListener(exlapCommunicationEventListener);
	}

	@Override
	public void removeExlapCommunicationEventListener(IExlapCommunicationEventListener exlapCommunicationEventListener) {
		this.exlapClient.removeExlapCommunicationEventListener(exlapCommunicationEventListener);
	}

	@Override
	public void setCredentials(String login, String password) {
		this.exlapClient.setCredentials(login, password);
	}

	@Override
	public void setHeartbeat(int s) {
		this.exlapClient.setHeartBeatInterval(s);
	}

	@Override
	public void setInternalModuleEventListener(InternalModuleEventListener internalModuleEventListener) {
		this.exlapClient.setInternalModuleEventListener(internalModuleEventListener);
	}

	@Override
	public void disconnect() {
		// The exlap client is disconnected first; the register is disabled only if automatic
		// discovery was enabled.
		exlapClient.disconnect();
		if (autoConnecting) {
			serviceRegister.disableAutoConnection();
		}
		autoConnecting = false;
		manualConnect = false;
		// Trace: connect posts DISCOVERING, which runs and sets the state; a later disconnect then
		// posts disconnected. If disconnect comes before that post runs, the state is not
		// DISCOVERING and the post itself bails, so listeners see neither notice.
		if (mibClientState == MibClientState.DISCOVERING) {
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					for (MibClientStateListener listener : mibClientStateListenerList) {
						listener.disconnected();
					}
				}
			});
		}
	}

	@Override
	public void release() {
		// In manual mode disconnect is not called here; only the exlap client is released.
		if (autoConnecting) {
			disconnect();
		}
		exlapClient.release();
	}

	@Override
	public void addExlapClientStateListener(ExlapStateListener listener) {
		this.exlapClient.addExlapClientStateListener(listener);
	}

	@Override
	public void removeExlapClientStateListener(ExlapStateListener listener) {
		this.exlapClient.removeExlapClientStateListener(listener);
	}

	@Override
	public void addDataListener(DataListener listener) {
		this.exlapClient.addDataListener(listener);
	}

	@Override
	public void removeDataListener(DataListener listener) {
		this.exlapClient.removeDataListener(listener);
	}

	@Override
	public void functionCall(BaseFunctionParams params, FunctionResultCallback callback) {
		this.exlapClient.functionCall(params, callback);
	}

	@Override
	public DataObject getEndpointValue(String name, Type type) {
		return this.exlapClient.getEndpointValue(name, type);
	}

	@Override
	public String getGatewaySwVersion() {
		return this.exlapClient.getGatewaySwVersion();
	}

	@Override
	public void addModuleStatisticsListener(ModuleStatisticsListener moduleStatisticsListener) {
		this.exlapClient.addModuleStatisticsListener(moduleStatisticsListener);
	}

	@Override
	public void removeModuleStatisticsListener(ModuleStatisticsListener moduleStatisticsListener) {
		this.exlapClient.removeModuleStatisticsListener(moduleStatisticsListener);
	}

	@Override
	public String getGatewayHwVersion() {
		return this.exlapClient.getGatewayHwVersion();
	}

	@Override
	public void attachDebugHandler(IDebugHandler debugHandler) {
		this.debugHandler = debugHandler;
		// The cast relies on serviceRegister being the ServiceRegister built in the constructor.
		this.exlapClient.attachDebugHandler(debugHandler);
		((IDebuggable) this.serviceRegister).attachDebugHandler(debugHandler);
	}

	private void handleDebug(String message) {
		if (debugHandler != null) {
			String threadName = Thread.currentThread().getName();
			debugHandler.onHandleDebug(threadName + " " + message);
		}
	}

	@Override
	public void requestForEndpoints(EndPointsCallback callback) {
		this.exlapClient.requestForEndpoints(callback);
	}

	@Override
	public boolean generateJava(File file) {
		return false;
	}

	@Override
	public void setExlapServiceDiscoveryEventListener(IExlapServiceDiscoveryEventListener listener) {
	}

	@Override
	public void connect(String address, int port) {
		// Ignored while automatic discovery runs, so the two modes never drive the exlap client at
		// once.
		if (!autoConnecting) {
			manualConnect = true;
			this.exlapClient.connect(address, port);
		}
	}

	/**
	 * This and the next three callbacks arrive because the constructor registered this object with
	 * the exlap client.
	 */
	@Override
	public void connected() {
		this.mibClientState = MibClientState.CONNECTED;
		ServiceRegister.log("exlap - connected");
	}

	@Override
	public void disconnected() {
		this.mibClientState = MibClientState.DISCONNECTED;
		ServiceRegister.log("exlap - disconnected");
		// If the register holds an AndroidAuto service, it is told the service was lost and is
		// then disabled and re-enabled; with none, only the state and the log change.
		IConnectionService service = serviceRegister.obtainServiceByType(ServiceType.AndroidAuto);
		if (service != null) {
			service.serviceLost();
			service.disable();
			service.enable();
		}
	}

	@Override
	public void connectionUnstable() {
		this.mibClientState = MibClientState.CONNECTION_UNSTABLE;
	}

	@Override
	public void connecting() {
		this.mibClientState = MibClientState.CONNECTING;
		ServiceRegister.log("exlap - connecting");
	}
}
