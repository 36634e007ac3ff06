/*
 * Stand-in for the MirrorLink Common API AIDL interface com.mirrorlink.android.commonapi.ICommonAPIService,
 * which no registry serves. Only what this project calls.
 */
package com.mirrorlink.android.commonapi;

import android.os.IInterface;

public interface ICommonAPIService extends IInterface {
}
