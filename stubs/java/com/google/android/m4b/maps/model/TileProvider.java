/*
 * Stand-in for com.google.android.m4b.maps.model.TileProvider of Google Maps for automotive
 * (m4b), which no registry serves. The map asks it for tiles off the main thread; null means no
 * tile is available.
 */
package com.google.android.m4b.maps.model;

public interface TileProvider {

    Tile getTile(int x, int y, int zoom);
}
