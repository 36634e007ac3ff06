package cz.quatano.android.oneapp.addon.drive.service;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A car connection for the computer tests: it hands each sample to the listeners registered for its
 * class, the way the MIB client does, one sample every 20 ms, each made and stamped when it is sent.
 */
final class ReplayUnit implements MibClient {

    private final List<Object[]> mListeners = new ArrayList<>();

    @SafeVarargs
    final void send(Supplier<? extends DataObject>... samples) throws InterruptedException {
        for (Supplier<? extends DataObject> next : samples) {
            // a sample is stamped when it is made, as the unit's data arrives
            Thread.sleep(20);
            DataObject sample = next.get();
            for (Object[] entry : new ArrayList<>(mListeners)) {
                if (entry[1].equals(sample.getClass())) {
                    ((DataListener) entry[0]).onDataUpdate(sample);
                }
            }
        }
    }

    @Override
    public ClientState getLastClientState() {
        return null;
    }

    @Override
    public void addDataListener(DataListener listener, Class<? extends DataObject> datapoint) {
        mListeners.add(new Object[]{listener, datapoint});
    }

    @Override
    public void releaseDataListener(DataListener listener, Class<? extends DataObject> datapoint) {
        mListeners.removeIf(entry -> entry[0] == listener && entry[1].equals(datapoint));
    }

    @Override
    public void releaseDataListener(DataListener listener) {
        mListeners.removeIf(entry -> entry[0] == listener);
    }

    @Override
    public void addClientStateListener(ClientStateListener listener) {
    }

    @Override
    public void releaseClientStateListener(ClientStateListener listener) {
    }

    @Override
    public boolean callMibFunction(BaseFunctionParams params, FunctionResultCallback<?> callback) {
        return false;
    }
}
