/*
 * Stand-in for the MirrorLink Common API AIDL interface com.mirrorlink.android.commonapi.IConnectionManager,
 * which no registry serves. Only what this project calls.
 */
package com.mirrorlink.android.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

public interface IConnectionManager extends IInterface {

    boolean isMirrorLinkSessionEstablished() throws RemoteException;

    int getRemoteDisplayConnections() throws RemoteException;
}
