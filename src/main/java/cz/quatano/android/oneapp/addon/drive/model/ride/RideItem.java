/*
 * Abstract base, with no members, that every ride item type extends.
 */
package cz.quatano.android.oneapp.addon.drive.model.ride;

public abstract class RideItem {
}
