package cz.quatano.android.oneapp.addonlib.mib;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;

/**
 * Client for communication with MIB system.
 *
 */
public interface MibClient {

    /**
     * Gets current state of service.
     *
     * @return last set {@link ClientState} state of the service or null if none yet
     */
    @Nullable
    ClientState getLastClientState();

    /**
     * For some {@link DataObject} class registers {@link DataListener} that will be called
     * when this data object is changed by MIB system.
     *
     * @param listener {@link DataListener data listener}
     * @param datapoint {@link DataObject data object class} to register
     */
    void addDataListener(DataListener listener, Class<? extends DataObject> datapoint);

    /**
     * Unregisters given {@link DataListener data listener} for the given
     * {@link DataObject data object class}.
     *
     * @param listener {@link DataListener data listener}
     * @param datapoint {@link DataObject data object class} to unregister
     */
    void releaseDataListener(DataListener listener, Class<? extends DataObject> datapoint);

    /**
     * Unregisters given {@link DataListener data listener} for all {@link DataObject Data point}
     * managed by this class.
     *
     * @param listener {@link DataListener data listener} to unregister
     */
    void releaseDataListener(DataListener listener);

    /**
     * Registers {@link ClientStateListener} on state changes from this client.
     *
     * @param listener State listener to be added
     */
    void addClientStateListener(ClientStateListener listener);

    /**
     * Unregisters {@link ClientStateListener} on state changes from this client.
     *
     * @param listener State listener to be removed
     */
    void releaseClientStateListener(ClientStateListener listener);

    /**
     * Pass back function to MIB system.
     *
     * @param params {@link BaseFunctionParams Function parameter holder}
     * @param callback {@link FunctionResultCallback function result callback}
     * @return true if data were send to MIB system, false if some error occurs
     */
    boolean callMibFunction(BaseFunctionParams params, FunctionResultCallback<?> callback);

}
