package cz.sellania.mibcm.internal.module.service;

import android.content.Context;

import cz.sellania.mibcm.internal.module.discovery.data.EXlapServiceConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseConnectionService is data holder base class for service that provides connection for Apolon MIB.
 */

public abstract class BaseConnectionService implements IConnectionService {
    private IServiceRegister serviceRegister;
    protected Context context;
    /**
     * Kept in insertion order; getExlapConnection returns the earliest reachable one.
     */
    protected List<EXlapServiceConnection> connectionList = new ArrayList<>();

    public BaseConnectionService(Context context, IServiceRegister serviceRegister) {
        this.context = context;
        this.serviceRegister = serviceRegister;
    }

    /**
     * Only drops connections; the register is not told.
     */
    public void disable() {
        connectionList.clear();
    }

    /**
     * Retrieve the first reachable connection.
     */
    @Override
    public EXlapServiceConnection getExlapConnection() {
        for (EXlapServiceConnection eXlapServiceConnection : connectionList) {
            if (eXlapServiceConnection.isReachable()) {
                return eXlapServiceConnection;
            }
        }
        // Null when the list is empty or nothing is reachable.
        return null;
    }

    /**
     * Add connection reachable over current service.
     * Do not add duplicate connection.
     * If connection is new inform register to refresh state.
     */
    public void addExlapConnection(EXlapServiceConnection eXlapServiceConnection) {
        ServiceRegister.log("Connection into service " + eXlapServiceConnection.getInetAddress() + " for " + getServiceType().toString());
        // Duplicates are found through EXlapServiceConnection.equals; a duplicate triggers no
        // refresh.
        if (!connectionList.contains(eXlapServiceConnection)) {
            // The connection is tagged with this type before the register sees it.
            eXlapServiceConnection.setServiceType(getServiceType());
            connectionList.add(eXlapServiceConnection);
            serviceRegister.refresh();
        }else{
            ServiceRegister.log("Connection exist. Skip attempt for refresh.");
        }
    }

    /**
     * Inform register that concrete service type is present on interface map and is ready to be used.
     */
    @Override
    public void serviceAvailable() {
        ServiceRegister.log("---  RISE --- " + this.getClass().getSimpleName());
        serviceRegister.addService(this);
    }

    /**
     * Inform register that concrete service type is not present anymore and should not be used.
     */
    @Override
    public void serviceLost() {
        ServiceRegister.log("--- DEAD ---" + this.getClass().getSimpleName());
        // The service is removed from the map before refresh, so refresh cannot choose it again.
        serviceRegister.removeService(this);
        connectionList.clear();
        serviceRegister.refresh();
    }

}
