/*
 * Stand-in for com.google.android.m4b.maps.model.Marker of Google Maps for automotive (m4b),
 * which no registry serves. A marker added to a GoogleMap: position, icon, anchor, title and tag;
 * the map draws it and hands it to the marker click listener.
 */
package com.google.android.m4b.maps.model;

public final class Marker {

    private final MapItemHost mHost;
    private LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final float mAnchorU;
    private final float mAnchorV;
    private final String mTitle;
    private Object mTag;

    /**
     * Stand-in internal: made by the map's addMarker.
     */
    public Marker(MapItemHost host, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        mHost = host;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mAnchorU = options.getAnchorU();
        mAnchorV = options.getAnchorV();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mHost.onItemChanged();
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public void remove() {
        mHost.onItemRemoved(this);
    }
}
