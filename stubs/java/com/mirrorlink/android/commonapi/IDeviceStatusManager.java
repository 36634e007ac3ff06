/*
 * Stand-in for the MirrorLink Common API AIDL interface com.mirrorlink.android.commonapi.IDeviceStatusManager,
 * which no registry serves. Only what this project calls.
 */
package com.mirrorlink.android.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceStatusManager extends IInterface {

    boolean setMicrophoneOpen(boolean micInput, boolean voiceInput) throws RemoteException;
}
