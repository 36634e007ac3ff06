/*
 * Quadrant labels assigned by AccelerationPoint; the ordinal of each label is written to parcels.
 */
package cz.quatano.android.oneapp.addon.drive.widget.big.acceleration.model;

public enum EQuadrant {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
