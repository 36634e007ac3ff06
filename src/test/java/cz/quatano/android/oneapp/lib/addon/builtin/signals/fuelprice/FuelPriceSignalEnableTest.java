/*
 * Guards the order of work on a fuel price signal's thread: a signal created and enabled at once
 * must end up listening to the tank level. An anonymous MibClient only records which data classes
 * it is asked to follow. The signal's looper is paused so that both queued steps wait, and running
 * them afterwards shows whether the enable survives the constructor's queued disable.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A fuel price signal enabled as soon as it is made follows the car's data.
 */
@RunWith(RobolectricTestRunner.class)
public class FuelPriceSignalEnableTest {

    @Test
    public void enableRightAfterCreationRegistersTheListeners() {
        // Filled by addDataListener with each data class the signal follows; the final assert
        // needs TankLevelPrimary among them.
        List<Class<? extends DataObject>> followed = new ArrayList<>();
        MibClient client = new MibClient() {
            // Every other client call does nothing: there is no client state and every function
            // call is refused.
            @Override public ClientState getLastClientState() { return null; }
            @Override public void addDataListener(DataListener listener, Class<? extends DataObject> datapoint) { followed.add(datapoint); }
            @Override public void releaseDataListener(DataListener listener, Class<? extends DataObject> datapoint) { }
            @Override public void releaseDataListener(DataListener listener) { }
            @Override public void addClientStateListener(ClientStateListener listener) { }
            @Override public void releaseClientStateListener(ClientStateListener listener) { }
            @Override public boolean callMibFunction(BaseFunctionParams params, FunctionResultCallback<?> callback) { return false; }
        };

        // the shared thread holds the disable the constructor queues until the enable is queued too
        shadowOf(new FuelPriceSignal().getLooper()).pause();
        FuelPriceSignal signal = new FuelPriceSignal();
        signal.enable(client);
        // Releasing and idling the looper runs the queued messages in posting order, the disable
        // first and then the enable.
        shadowOf(signal.getLooper()).unPause();
        shadowOf(signal.getLooper()).idle();

        assertTrue(followed.contains(TankLevelPrimary.class));
    }
}
