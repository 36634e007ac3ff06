package cz.sellania.mibcm.internal.module.discovery.data;

import android.content.Context;
import android.util.Log;

import cz.sellania.mibcm.internal.module.IMultiNetworkingService;
import cz.sellania.mibcm.internal.module.MultiNetworkingService;
import cz.sellania.mibcm.internal.module.service.ServiceRegister;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks if device is reachable under specific ExlapServiceConnection.
 *
 */
public class ExlapServiceConnectionStatus {

    public ExlapServiceConnectionStatus(Context context)
    {
        multiNetworkingService =  new MultiNetworkingService(context);
    }


    private final IMultiNetworkingService multiNetworkingService;

    /**
     * note: blocking call
     *
     * To check if service is alive quickly, just check if socket has been connected
     * (if it is, service is reachable), then close the socket immediately.
     *
     * @return true if service is reachable
     */
    public boolean isServiceReachable(EXlapServiceConnection exlapServiceConnection) {
        if (exlapServiceConnection == null) {
            return false;
        }

        final String serverAddress = exlapServiceConnection.getInetAddress();
        final int serverPort = exlapServiceConnection.getPort();

        // Clears any earlier process binding so the first attempt does not inherit it.
        multiNetworkingService.unsetProcessDefaultNetwork();

        boolean isReachable = false;
        // At most two attempts: the first on the process default network, the second with Wi-Fi
        // set as process default. Stops as soon as one connects. Two 10 s timeouts mean up to
        // about 20 s of blocking.
        for (int i=0; i<2 && !isReachable; i++)
        {
            if (i == 1) // if first failed,  connect to WIFI
            {
                multiNetworkingService.setWifiAsProcessDefaultNetwork();
            }

            Socket exlapSock = null;
            try {
                exlapSock = new Socket();
                exlapSock.connect(new InetSocketAddress(serverAddress, serverPort), 10000);
                isReachable = exlapSock.isConnected();

            } catch (Exception e) {
                Log.e(ServiceRegister.LogTag, "Error: " + e.toString());
                isReachable = false;

            } finally {
                if (exlapSock != null) {
                    try {
                        exlapSock.close();
                    } catch (IOException e) {
                        Log.e(ServiceRegister.LogTag, "Error socket close(): " + e.getMessage());
                    }
                }
            }
        }

        // Cleared again so the Wi-Fi binding from the second attempt does not outlast this call.
        multiNetworkingService.unsetProcessDefaultNetwork();
        return isReachable;
    }
}
