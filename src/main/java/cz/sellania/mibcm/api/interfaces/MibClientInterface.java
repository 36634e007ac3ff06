package cz.sellania.mibcm.api.interfaces;

import cz.sellania.mibcm.api.common.DataListener;
import cz.sellania.mibcm.data.DataObject;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;

import java.lang.reflect.Type;

/**
 * There are two connect overloads: one takes an explicit host and port, the other takes no
 * arguments. addDataListener and removeDataListener take a raw DataListener, so its element type
 * is only known at run time through getType. Removal matches by DataListener.equals, that is
 * runtime class and endpoint, not interval.
 */
public interface MibClientInterface {

    /**
     * Sets network address and port for MIB based source.
     *
     * @param hostAddress Host network address in dot notation (example: 8.8.8.8)
     * @param hostPort Port number (example: 8082).
     */
    void connect(String hostAddress, int hostPort);

    /**
     * Creates a data listener for a given interface.
     *
     * @param dataListener DataListener object to be added to the data listener list.
     *                     DataListeners notify only about successful data changes.
     */
    void addDataListener(DataListener dataListener);

    /**
     * Removes the given data listener from the data listener list.
     *
     * @param dataListener DataListener object to be removed from the data listener list.
     */
    void removeDataListener(DataListener dataListener);

    /**
     * Sends function call command to the Exlap client instance.
     *
     * @param baseFunctionParam Function call parameters
     * @param functionResultCallback Result callback
     */
    void functionCall(BaseFunctionParams baseFunctionParam, FunctionResultCallback functionResultCallback);

    /**
     * Obtains endpoint value synchronously.
     *
     * @param endpoint Endpoint string that identifies a resource.
     * @return Returns generic DataObject based container with server response.
     * @param dataClass Expected data class of endpoint value
     */
    DataObject getEndpointValue(String endpoint, Type dataClass);

    /**
     * Closes the socket connection (break connection between SDK and CM).
     */
    void disconnect();

    /**
     * Restore the socket connection Automatically (CM will rediscovered automatically).
     */
    void connect();

    /**
     * Releases the MIB client.
     */
    void release();

    /**
     * Adds listener for MIB Client state changes.
     *
     * @param mibClientStateListener MibClientStateListener object to be added to the listener list
     */
    void addMibClientStateListener(MibClientStateListener mibClientStateListener);

    /**
     * Removes listener for MIB Client state changes.
     *
     * @param mibClientStateListener MibClientStateListener object to be removed from the listener list
     */
    void removeMibClientStateListener(MibClientStateListener mibClientStateListener);

}
