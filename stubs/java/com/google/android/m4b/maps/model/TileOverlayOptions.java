/*
 * Stand-in for com.google.android.m4b.maps.model.TileOverlayOptions of Google Maps for automotive
 * (m4b), which no registry serves. Only what this project calls.
 */
package com.google.android.m4b.maps.model;

public final class TileOverlayOptions {

    private TileProvider mTileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        mTileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }
}
