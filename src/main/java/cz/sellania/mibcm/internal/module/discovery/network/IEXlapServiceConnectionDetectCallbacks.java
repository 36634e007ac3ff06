/*
 * Callback that receives the list of EXlap connections when a new one is detected.
 */
package cz.sellania.mibcm.internal.module.discovery.network;

import cz.sellania.mibcm.internal.module.discovery.data.EXlapServiceConnection;

import java.util.List;

public interface IEXlapServiceConnectionDetectCallbacks {
    void onNewConnectionAvailable(List<EXlapServiceConnection> eXlapServiceConnectionList);
}
