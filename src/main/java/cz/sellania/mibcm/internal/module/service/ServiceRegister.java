/*
 * Keeps the connection services that currently report themselves usable and picks the one the
 * eXlap client connects over. The four candidate services are created once and enabled or disabled
 * as a group; each reports back through addService and removeService, and a new or lost connection
 * calls refresh. Beacon listening is started on each add and stopped once the map is empty.
 * refresh tries the types in a fixed priority and connects over the first whose service holds a
 * reachable connection, remembering that type so a repeat refresh does not reconnect.
 */
package cz.sellania.mibcm.internal.module.service;

import android.content.Context;
import android.util.Log;

import cz.sellania.mibcm.api.interfaces.MibClientStateListener;
import cz.sellania.mibcm.internal.module.IMultiNetworkingService;
import cz.sellania.mibcm.internal.module.MultiNetworkingService;
import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.debug.IDebuggable;
import cz.sellania.mibcm.internal.module.discovery.data.EXlapServiceConnection;
import cz.sellania.mibcm.internal.module.discovery.network.BeaconReader;
import cz.sellania.mibcm.internal.module.protocol.ExlapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceRegister implements IServiceRegister, IDebuggable {


    public static String LogTag = "DISCOVERY_TRACE";
    /**
     * Static, so a handler attached through any instance receives the output of every caller of
     * the static log method.
     */
    private static IDebugHandler debugHandler;

    public static void log(String msg) {
        // Prefixes the current thread name, so each logged step shows which thread it ran on.
        String debug = "[" + Thread.currentThread().getName() + "] ";
        Log.d(LogTag, debug + msg);
        if(debugHandler!=null){
            debugHandler.onHandleDebug(debug+msg);
        }
    }

    /**
     * Services that have reported themselves available, at most one per type; a later addService
     * for the same type replaces the earlier entry.
     */
    private Map<ServiceType, IConnectionService> serviceMap = new HashMap<>();
    private List<IConnectionService> possibleServices = new ArrayList<>();
    /**
     * Type the client was last told to connect over, or null after a disconnect;
     * makeConnectionOver compares against it to skip a repeat connect.
     */
    private ServiceType connectedOver = null;
    private ExlapClient exlapClient;
    private BeaconReader beaconReader;

    private IMultiNetworkingService multiNetworkingService;

    private List<MibClientStateListener> mibClientStateListenerList;

    /**
     * Create Register for connection.
     * It holds all connection providers (Wifi, Usb, Android Auto, Hotspot).
     * @param context is needed to check and register all objects
     */
    public ServiceRegister(Context context, ExlapClient exlapClient) {
        this.exlapClient = exlapClient;
        this.multiNetworkingService = new MultiNetworkingService(context);
        possibleServices.add(new WifiService(context, this));
        possibleServices.add(new UsbService(context, this));
        possibleServices.add(new AndroidAutoService(context, this));
        possibleServices.add(new HotspotService(context, this));
        beaconReader  = new BeaconReader(context, this);
    }

    /**
     * service is querying for  service type, if is present.
     */
    @Override
    public IConnectionService obtainServiceByType(ServiceType serviceType) {

        return serviceMap.get(serviceType);
    }

    @Override
    public void addService(IConnectionService service) {
        log("Register has connection capabilities over: " + service.getServiceType().toString());
        serviceMap.put(service.getServiceType(), service);
        this.beaconReader.startBeaconListening();
    }

    @Override
    public void removeService(IConnectionService service) {
        log("Register lost connection capabilities: " + service.getServiceType().toString());
        serviceMap.remove(service.getServiceType());
        // invalidate all cached eXlap connections over this service
        this.beaconReader.invalidateBeaconCache(service.getServiceType());
        // Listening continues while any other type is still registered.
        if(serviceMap.size() == 0){
            this.beaconReader.stopBeaconListening();
        }
    }

    /**
     * The list is kept by reference; while it is null, selection notifications are skipped.
     */
    public void setClientStateListeners(List<MibClientStateListener> mibClientStateListeners){
        this.mibClientStateListenerList = mibClientStateListeners;
    }

    private void postServiceConnectionSelected(ServiceType serviceType){
        if(mibClientStateListenerList!=null) {
            for (MibClientStateListener mibClientStateListener : mibClientStateListenerList) {
                mibClientStateListener.connectionServiceSelected(serviceType);
            }
        }
    }

    /**
     * return true if a connection over this service is available (connecting unless already connected over it).
     * return false if is impossible to connect, to try anothers.
     */
    private boolean makeConnectionOver(ServiceType serviceType){
        IConnectionService connectionService = serviceMap.get(serviceType);

        log("Getting available service from map  " + connectionService);
        if(connectionService != null){
            // Null means the service holds no reachable connection, so refresh moves on to the
            // next type.
            EXlapServiceConnection exlapServiceConnection = connectionService.getExlapConnection();
            if(exlapServiceConnection!=null){
                log("Trying to connect over: " + serviceType.toString());
                // avoid same connection attempt
                String ip = exlapServiceConnection.getInetAddress();
                int port = exlapServiceConnection.getPort();
                // Only the type is compared, not ip and port, so a different address over the
                // already connected type returns true without calling connect.
                if(serviceType!=this.connectedOver){
                    exlapClient.connect(ip,port);
                    this.connectedOver = serviceType;
                    postServiceConnectionSelected(connectedOver);
                    log("Connecting with Exlap  ("+ip+") over "+ this.connectedOver);
                }
                // Still was tried a connection
                return  true;
            }
        }
        // No registered service of this type, or one without a reachable connection.
        return false;
    }


    /**
     * One of the main methods of register.
     *
     * Verify present services, to run in case of started any or ended any service.
     * Connect over the first available service in order Android Auto, Usb, Wifi, Hotspot,
     * or disconnect if there are no more connections.
     */
    @Override
    public void refresh() {
             log("Refreshing register. Service count: " + serviceMap.size());
         boolean connected = false;
            // Example: with Usb and Wifi both registered and Usb holding a reachable connection,
            // Usb is chosen and Wifi is never asked.
            connected = makeConnectionOver(ServiceType.AndroidAuto);
            // This runs even when AndroidAuto connected, so each refresh first clears the process
            // default network. Wi-Fi is set as default only when AndroidAuto and Usb both failed,
            // and it stays set for the Wifi and Hotspot attempts.
            multiNetworkingService.unsetProcessDefaultNetwork();
            if (!connected) {
                connected = makeConnectionOver(ServiceType.Usb);
            }
            if (!connected) {
                multiNetworkingService.setWifiAsProcessDefaultNetwork();
                connected = makeConnectionOver(ServiceType.Wifi);
            }
            if (!connected) {
                connected = makeConnectionOver(ServiceType.Hotspot);
            }
            // Also reached with an empty map; clearing connectedOver lets the next available
            // service connect again even if it has the previous type.
            if(!connected){
                exlapClient.disconnect();
                this.connectedOver = null;
                log("No usable service found. exlap disconnect()");
            }
    }


    @Override
    public void enableAutoConnection() {
        log("Enabling Auto Connection");
        for (IConnectionService connectionService : possibleServices) {
            connectionService.enable();
        }
    }

    @Override
    public void disableAutoConnection() {
        log("Disabling Auto Connection");
        // Clearing first means the final refresh finds no service and disconnects the client.
        serviceMap.clear();
        for (IConnectionService connectionService : possibleServices) {
            connectionService.disable();
        }
        // Stopped explicitly because clearing the map directly bypasses removeService, which would
        // otherwise stop it.
        this.beaconReader.stopBeaconListening();
        refresh();

    }

    @Override
    public void attachDebugHandler(IDebugHandler debugHandler) {
        // Replaces the handler for all instances; passing null stops the forwarding in log.
        ServiceRegister.debugHandler = debugHandler;
    }
}
