/*
 * Stand-in for the MirrorLink Common API AIDL interface com.mirrorlink.android.commonapi.IDeviceStatusListener,
 * which no registry serves. Only what this project calls.
 */
package com.mirrorlink.android.commonapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceStatusListener extends IInterface {

    void onDriveModeChange(boolean driveMode) throws RemoteException;

    void onNightModeChanged(boolean nightMode) throws RemoteException;

    void onMicrophoneStatusChanged(boolean micInput) throws RemoteException;

    /** Local binder side of the listener. */
    abstract class Stub extends Binder implements IDeviceStatusListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
