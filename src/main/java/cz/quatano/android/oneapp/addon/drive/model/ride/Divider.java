/*
 * A ride list item that carries no data of its own.
 */
package cz.quatano.android.oneapp.addon.drive.model.ride;

public class Divider extends RideItem {
}
