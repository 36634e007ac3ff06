/*
 * Stub MibClient for the computer tests: its listener methods do nothing, it reports no client
 * state and function calls return false. The computers need a client passed to registerMib before
 * they count samples, and the tests then push samples straight into onDataUpdate instead of going
 * through listeners.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;

/**
 * A car connection that is never there; the computer only registers its listeners on it.
 */
final class NoMibClient implements MibClient {
    @Override
    public ClientState getLastClientState() {
        // No client state is ever reported.
        return null;
    }

    @Override
    public void addDataListener(DataListener listener, Class<? extends DataObject> datapoint) {
    }

    @Override
    public void releaseDataListener(DataListener listener, Class<? extends DataObject> datapoint) {
    }

    @Override
    public void releaseDataListener(DataListener listener) {
    }

    @Override
    public void addClientStateListener(ClientStateListener listener) {
    }

    @Override
    public void releaseClientStateListener(ClientStateListener listener) {
    }

    @Override
    public boolean callMibFunction(BaseFunctionParams params, FunctionResultCallback<?> callback) {
        // Reports the call as not made, and the callback is never invoked.
        return false;
    }
}
