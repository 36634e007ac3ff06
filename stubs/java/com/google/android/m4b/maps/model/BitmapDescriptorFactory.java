/*
 * Stand-in for com.google.android.m4b.maps.model.BitmapDescriptorFactory of Google Maps for
 * automotive (m4b), which no registry serves. Only what this project calls.
 */
package com.google.android.m4b.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }
}
