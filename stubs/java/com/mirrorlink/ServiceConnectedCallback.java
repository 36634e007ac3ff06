/*
 * Stand-in for com.mirrorlink.ServiceConnectedCallback of the MirrorLink application library,
 * which no registry serves. Only what this project calls.
 */
package com.mirrorlink;

import com.mirrorlink.android.commonapi.ICommonAPIService;

public interface ServiceConnectedCallback {
    void connected(ICommonAPIService service);
}
