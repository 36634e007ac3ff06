/*
 * Tests whether an exlap endpoint answers by opening a TCP connection to the address and port held
 * by an EXlapServiceConnection. Because the read test flag is fixed on, it also reads the first
 * reply and requires it to contain an <Init/> element. Any failure, including a missing marker, is
 * logged and reported as false, and the socket is closed in every case.
 */
package cz.sellania.mibcm.internal.module.discovery.data;

import android.util.Log;

import cz.sellania.mibcm.internal.module.service.ServiceRegister;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks if the exlap service is reachable by connecting to it and
 * verifying that it sends an init message.
 */

@Deprecated
public class AndroidAutoExlapServiceConnectionStatus {

    public AndroidAutoExlapServiceConnectionStatus()
    {

    }

    private final static boolean readTestEnabled = true;


    /**
     *
     * @param exlapServiceConnection
     * @return true if service is reachable
     */
    public boolean isServiceReachable(EXlapServiceConnection exlapServiceConnection) {
        if (exlapServiceConnection == null) {
            return false;
        }

        final String serverAddress = exlapServiceConnection.getInetAddress();
        final int serverPort = exlapServiceConnection.getPort();
        Socket exlapSock = null;
        boolean socketConnectResult = false;

        try {
            exlapSock = new Socket();
            // Waits up to ten seconds for the connection; a timeout or refusal goes to the catch
            // and gives false.
            exlapSock.connect(new InetSocketAddress(serverAddress, serverPort), 10000);
            socketConnectResult = exlapSock.isConnected();

            if (readTestEnabled) // read test
            {
                // A two-second read timeout makes a server that connects but stays silent fail the
                // test instead of blocking.
                exlapSock.setSoTimeout(2000);
                byte[] readBuffer = new byte[256];
                Log.d(ServiceRegister.LogTag,"ReadTest enabled, testing init from exlap");
                // Only one read of at most 256 bytes is checked, so the marker must arrive in that
                // first chunk.
                exlapSock.getInputStream().read(readBuffer);
                String line = new String(readBuffer);
                Log.d(ServiceRegister.LogTag, "initString: ->" + line + "<-");
                if (!line.contains("<Init/>")) {
                    // Thrown so the shared catch logs it and the method falls through to return
                    // false.
                    throw new Exception("Invalid init content");
                }
                Log.d(ServiceRegister.LogTag, "ReadTest: init valid");
            }
            return socketConnectResult;

        } catch (Exception e) {
            Log.e(ServiceRegister.LogTag, "Error: " + e.toString());
        } finally {
            if (exlapSock != null) {
                try {
                    exlapSock.close();
                } catch (IOException e) {
                    Log.e(ServiceRegister.LogTag, "Error socket close(): " + e.getMessage());
                }
            }
        }
        return false;
    }
}
