/*
 * Stand-in for com.google.android.m4b.maps.MapsInitializer of Google Maps for automotive (m4b),
 * which no registry serves. The stand-in map needs no set-up, so initialising always succeeds.
 */
package com.google.android.m4b.maps;

import android.content.Context;

public final class MapsInitializer {

    /** ConnectionResult.SUCCESS of Play services. */
    private static final int SUCCESS = 0;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return SUCCESS;
    }
}
