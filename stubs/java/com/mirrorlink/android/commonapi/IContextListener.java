/*
 * Stand-in for the MirrorLink Common API AIDL interface com.mirrorlink.android.commonapi.IContextListener,
 * which no registry serves. Only what this project calls.
 */
package com.mirrorlink.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IContextListener extends IInterface {

    void onFramebufferBlocked(int reason, Bundle framebufferArea) throws RemoteException;

    void onFramebufferUnblocked() throws RemoteException;

    void onAudioBlocked(int reason) throws RemoteException;

    void onAudioUnblocked() throws RemoteException;

    /** Local binder side of the listener. */
    abstract class Stub extends Binder implements IContextListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
