/*
 * Tracks the running minimum and maximum of raw lateral x and longitudinal y across the points
 * passed in.
 */
package cz.quatano.android.oneapp.addon.drive.widget.big.acceleration.model;

public class AccelerationStatistics {

    public float maxLongitudinalValue;
    public float minLongitudinalValue;
    public float maxLateralValue;
    public float minLateralValue;

    /**
     * All bounds start at 0, so min stays at or below 0 and max at or above 0; a value can never
     * pass both bounds, which makes else-if enough.
     */
    public void updateStatistics(AccelerationPoint point) {
        if (minLongitudinalValue > point.y) {
            minLongitudinalValue = point.y;
        } else if (maxLongitudinalValue < point.y) {
            maxLongitudinalValue = point.y;
        }
        if (minLateralValue > point.x) {
            minLateralValue = point.x;
        } else if (maxLateralValue < point.x) {
            maxLateralValue = point.x;
        }
    }
}
