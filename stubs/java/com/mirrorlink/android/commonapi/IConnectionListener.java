/*
 * Stand-in for the MirrorLink Common API AIDL interface com.mirrorlink.android.commonapi.IConnectionListener,
 * which no registry serves. Only what this project calls.
 */
package com.mirrorlink.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IConnectionListener extends IInterface {

    void onMirrorLinkSessionChanged(boolean mirrolinkSessionIsEstablished) throws RemoteException;

    void onAudioConnectionsChanged(Bundle audioConnections) throws RemoteException;

    void onRemoteDisplayConnectionChanged(int remoteDisplayConnection) throws RemoteException;

    /** Local binder side of the listener. */
    abstract class Stub extends Binder implements IConnectionListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
