package cz.sellania.mibcm;

import android.content.Context;

import cz.sellania.mibcm.api.common.DataListener;
import cz.sellania.mibcm.api.interfaces.MibClientInterface;
import cz.sellania.mibcm.api.interfaces.MibClientStateListener;
import cz.sellania.mibcm.data.DataObject;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;
import cz.sellania.mibcm.internal.module.MibClientInternal;
import cz.sellania.mibcm.internal.module.support.AndroidAutoSupport;
import cz.sellania.mibcm.internal.module.support.IAndroidAutoSupport;

import java.lang.reflect.Type;

/**
 * Represents the facade of the MIB client library.
 */
public class MibClient implements MibClientInterface, IAndroidAutoSupport {

    /**
     * Every instance method except the Android Auto ones forwards to this object; this class keeps
     * no state of its own.
     */
    private MibClientInternal mibClientInternal;

    /**
     * Creates the MibClient object instance backed by the shared internal client.
     * MibClientStateListener is notified about state changes. Should be added by calling addMibClientStateListener.
     */
    public MibClient(Context context) {
        // getInstance is used rather than a constructor, so listeners and the connection live in
        // whatever object it returns.
        mibClientInternal = MibClientInternal.getInstance(context);
    }

    /**
     * Sets network address and port for MIB based source.
     *
     * @param hostAddress Host network address in dot notation (example: 8.8.8.8)
     * @param hostPort Port number (example: 8082).
     */
    @Override
    public void connect(String hostAddress, int hostPort) {
        mibClientInternal.connect(hostAddress, hostPort);
    }

    /**
     * Creates a data listener for a given interface.
     *
     * @param dataListener DataListener object to be added to the data listener list.
     *                     DataListeners notify only about successful data changes.
     */
    @Override
    public void addDataListener(DataListener dataListener) {
        mibClientInternal.addDataListener(dataListener);
    }

    /**
     * Removes the given data listener from the data listener list.
     *
     * @param dataListener DataListener object to be removed from the data listener list.
     */
    @Override
    public void removeDataListener(DataListener dataListener) {
        // Matching uses DataListener.equals, which compares only runtime class and endpoint, so a
        // listener with another interval still counts as equal.
        mibClientInternal.removeDataListener(dataListener);
    }

    /**
     * Sends function call command to the Exlap client instance.
     *
     * @param baseFunctionParam Function call parameters
     * @param functionResultCallback Result callback
     */
    @Override
    public void functionCall(BaseFunctionParams baseFunctionParam, FunctionResultCallback functionResultCallback) {
        mibClientInternal.functionCall(baseFunctionParam, functionResultCallback);
    }

    /**
     * Obtains endpoint value synchronously.
     *
     * @param endpoint Endpoint string that identifies a resource.
     * @return Returns generic DataObject based container with server response.
     * @param dataClass Expected data class of endpoint value
     */
    @Override
    public DataObject getEndpointValue(String endpoint, Type dataClass) {
        // dataClass is a Type rather than a Class, so a parameterised type such as one from
        // DataListener.getType can be passed.
        return mibClientInternal.getEndpointValue(endpoint, dataClass);
    }

    /**
     * Closes the socket connection (break connection between SDK and CM).
     */
    @Override
    public void disconnect() {
        mibClientInternal.disconnect();
    }

    /**
     * Restore the socket connection Automatically (CM will rediscovered automatically).
     */
    @Override
    public void connect() {
        // Unlike connect(String, int), this overload takes no host or port.
        mibClientInternal.connect();
    }

    /**
     * Releases the MIB client.
     */
    @Override
    public void release() {
        // Both release and disconnect forward directly, so any difference between them lies in the
        // internal client.
        mibClientInternal.release();
    }

    /**
     * Adds listener for MIB Client state changes.
     *
     * @param mibClientStateListener MibClientStateListener object to be added to the listener list
     */
    @Override
    public void addMibClientStateListener(MibClientStateListener mibClientStateListener) {
        mibClientInternal.addMibClientStateListener(mibClientStateListener);
    }

    /**
     * Removes listener for MIB Client state changes.
     *
     * @param mibClientStateListener MibClientStateListener object to be removed from the listener list
     */
    @Override
    public void removeMibClientStateListener(MibClientStateListener mibClientStateListener) {
        mibClientInternal.removeMibClientStateListener(mibClientStateListener);
    }

    /**
     * Checks whether Android Auto is available.
     *
     * @return true if Android Auto supported
     */
    @Override
    public boolean isAndroidAutoAvailable(Context context) {
        // This is a static helper, so it works without a connection and never touches
        // mibClientInternal.
        return AndroidAutoSupport.isAndroidAutoAvailable(context);
    }

    /**
     * Opens the store to install Android Auto.
     */
    @Override
    public void openAndroidAutoSupportInStore(Context context) {
        // This is also static and independent of the client connection.
        AndroidAutoSupport.openAndroidAutoSupportInStore(context);
    }

    /**
     * Gets connectionManager web services version
     *
     * @return the version
     */
    public String getCmVersion() {
        return mibClientInternal.getCmVersion();
    }


}
