/*
 * Stand-in for com.google.android.m4b.maps.CameraUpdate of Google Maps for automotive (m4b),
 * which no registry serves: a camera change made by CameraUpdateFactory, worked out against the
 * map it is applied to (its size and padding).
 */
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(GoogleMap map);
    }

    private final Change mChange;

    CameraUpdate(Change change) {
        mChange = change;
    }

    CameraPosition apply(GoogleMap map) {
        return mChange.apply(map);
    }
}
