/*
 * Receives datagrams read by BroadcastSocketManager, on its listening thread.
 */
package cz.sellania.mibcm.internal.module.discovery.network;

import java.net.DatagramPacket;

public interface ISocketMessageHandler {
    void onHandlePacket(DatagramPacket packet);
}
