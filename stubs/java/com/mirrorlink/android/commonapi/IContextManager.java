/*
 * Stand-in for the MirrorLink Common API AIDL interface com.mirrorlink.android.commonapi.IContextManager,
 * which no registry serves. Only what this project calls.
 */
package com.mirrorlink.android.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

public interface IContextManager extends IInterface {

    void setAudioContextInformation(boolean audioContent, int[] audioCategories, boolean handleBlocking)
            throws RemoteException;
}
