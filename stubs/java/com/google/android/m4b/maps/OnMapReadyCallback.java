/*
 * Stand-in for com.google.android.m4b.maps.OnMapReadyCallback of Google Maps for automotive (m4b),
 * which no registry serves: called on the main thread once the map can be used.
 */
package com.google.android.m4b.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
