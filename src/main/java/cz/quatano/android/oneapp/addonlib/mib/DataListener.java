package cz.quatano.android.oneapp.addonlib.mib;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;

/**
 * Interface definition for a callback to be invoked after new data from MIB system is delivered
 * to the client.
 *
 * @param <D> {@link DataObject} to get notified
 */
public interface DataListener<D extends DataObject> {

    /**
     * Called when new data from MIB system is delivered to the client.
     *
     * @param data new data object
     */
    void onDataUpdate(@NonNull D data);
}
