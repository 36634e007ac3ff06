/*
 * Stand-in for com.google.android.m4b.maps.model.TileOverlay of Google Maps for automotive
 * (m4b), which no registry serves. A tile layer added to a GoogleMap: it keeps the decoded tiles
 * that its provider gave, until clearTileCache drops them and the map asks again.
 */
package com.google.android.m4b.maps.model;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TileOverlay {

    private final MapItemHost mHost;
    private final TileProvider mTileProvider;
    private final Map<String, Bitmap> mCache = new ConcurrentHashMap<>();
    private volatile int mGeneration;

    /**
     * Stand-in internal: made by the map's addTileOverlay.
     */
    public TileOverlay(MapItemHost host, TileOverlayOptions options) {
        mHost = host;
        mTileProvider = options.getTileProvider();
    }

    public void clearTileCache() {
        mGeneration++;
        mCache.clear();
        mHost.onItemChanged();
    }

    public void remove() {
        mHost.onItemRemoved(this);
    }

    /** Stand-in internal. */
    public TileProvider getTileProvider() {
        return mTileProvider;
    }

    /** Stand-in internal: decoded tiles by "zoom/x/y". */
    public Map<String, Bitmap> getTileCache() {
        return mCache;
    }

    /** Stand-in internal: changes on each clearTileCache, so late tiles of before are dropped. */
    public int getGeneration() {
        return mGeneration;
    }
}
