/*
 * Part of the stand-in for Google Maps for automotive (m4b), which no registry serves; no such
 * type exists in the real library. The map that owns markers, polylines and tile overlays: they
 * tell it when they change or are removed, so that it redraws.
 */
package com.google.android.m4b.maps.model;

public interface MapItemHost {

    void onItemChanged();

    void onItemRemoved(Object item);
}
