package cz.sellania.mibcm.internal.module.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cz.sellania.mibcm.internal.module.discovery.data.EXlapServiceConnection;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;

/**
 * BeaconRecognizer holds inspection capabilities over incoming EXlapServiceConnection over service provided
 * here should be used any raw inspection over all available service types and over provided connections
 *
 */
public class BeaconRecognizer implements IBeaconRecognizer {
    /**
     * Register work is posted to the main thread.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private IServiceRegister serviceRegister;


    public BeaconRecognizer(Context context, IServiceRegister serviceRegister) {
        this.context = context;
        this.serviceRegister = serviceRegister;
    }

    /**
     * Treated as hotspot mode when the phone's Wi-Fi access point is enabled.
     */
    private boolean isHotspotUp() {
        // The Wi-Fi access point being enabled is taken as the sign that the phone's hotspot is on.
        return Utils.isWifiApEnabled(context);
    }

    /**
     * Compare the first three octets of the connection address with the addresses of an up wlan0/swlan0 interface.
     */
    public boolean isFromWlan0(EXlapServiceConnection eXlapServiceConnection) {
        try {
            InetAddress inetAddress = Inet4Address.getByName(eXlapServiceConnection.getInetAddress());
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface networkInterface = e.nextElement();
                // Only wlan0 or swlan0 interfaces that are up are checked.
                if ((networkInterface.getName().equalsIgnoreCase("wlan0") || networkInterface.getName().equalsIgnoreCase("swlan0")) && networkInterface.isUp()) {
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        byte[] interIP = interfaceAddress.getAddress().getAddress();
                        byte[] givenIP = inetAddress.getAddress();
                        if (interIP[0] == givenIP[0] && interIP[1] == givenIP[1] && interIP[2] == givenIP[2]) {
                            return true;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(this.getClass().getSimpleName(), "Wifi beacon detection", e);
        } catch (UnknownHostException e) {
            Log.e(this.getClass().getSimpleName(), "Wifi beacon detection", e);
        }
        // Also false when the address cannot be resolved or the interfaces cannot be listed.
        return false;
    }

    /**
     * Check if service for type was not removed in mean time...
     */

    private void connectionRecognizedFor (final ServiceType serviceType, EXlapServiceConnection eXlapServiceConnection){

        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The service is looked up when the post runs, because it may have been removed
                // since.
                IConnectionService connectionService = serviceRegister.obtainServiceByType(serviceType);
                ServiceRegister.log("Recognizing: " + eXlapServiceConnection.toString());
                // Connections for an absent service or unreachable connections are dropped without
                // retry.
                if(connectionService!=null  && eXlapServiceConnection.isReachable()) {
                    connectionService.addExlapConnection(eXlapServiceConnection);
                }
            }
        });
    }

    /**
     * Assign each found connection to the service type it was reached over.
     */
    @Override
    public void onConnectionFound(List<EXlapServiceConnection> connectionList) {
        ServiceRegister.log("Connection found inspecting.");
        for (EXlapServiceConnection eXlapServiceConnection : connectionList) {

            // Wlan subnet with the Wi-Fi AP on counts as Hotspot, without it as Wifi; any other
            // address counts as Usb.
            if (isFromWlan0(eXlapServiceConnection)) {
                // can be Hot Spot interface mobile phon Hostpot
                // or own apolon out interface(usb, wifi)
                if (isHotspotUp()) {
                    connectionRecognizedFor(ServiceType.Hotspot ,eXlapServiceConnection);
                } else {
                    connectionRecognizedFor(ServiceType.Wifi ,eXlapServiceConnection);
                }
            } else {
                connectionRecognizedFor(ServiceType.Usb ,eXlapServiceConnection);
            }
        }
    }
}
