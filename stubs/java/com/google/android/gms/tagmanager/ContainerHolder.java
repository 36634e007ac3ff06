/*
 * Stand-in for com.google.android.gms.tagmanager.ContainerHolder of Google Tag Manager, which no
 * registry serves. Only what this project calls: the result that TagManager's container load
 * delivers.
 */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;

public interface ContainerHolder extends Result {
}
