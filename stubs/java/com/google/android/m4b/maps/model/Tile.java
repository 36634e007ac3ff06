/*
 * Stand-in for com.google.android.m4b.maps.model.Tile of Google Maps for automotive (m4b), which
 * no registry serves: one encoded (PNG/JPEG) tile image from a TileProvider.
 */
package com.google.android.m4b.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
