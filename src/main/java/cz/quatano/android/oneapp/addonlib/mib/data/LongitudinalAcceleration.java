package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * Logitudinal Acceleration. Value 1G is equal to 9.81m/s2
 * <p>
 * # longitudinal_acceleration = float(0.00 bis 4.00G + / -)
 */
public class LongitudinalAcceleration extends DataObject {

    /**
     * Returns actual state of Longitudinal acceleration
     *
     * @return Current acceleration in G
     */
    public double getAcceleration() {
        return mAcceleration;
    }

    private final double mAcceleration;

    public LongitudinalAcceleration(final double acceleration) {
        mAcceleration = acceleration;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        LongitudinalAcceleration object = (LongitudinalAcceleration) data;
        // Exact double match in both modes; strict is not read.
        return object.getAcceleration() == getAcceleration();
    }

    /**
     * Converts value from ms2 to G
     *
     * @return converted value in G
     */
    public static double convertToG(final double val) {
        // Multiplies by the factor that LateralAcceleration.convertToMs2 divides by, so the two
        // are inverses; 9.81 m/s2 gives about 1.0003 G.
        return val * 0.101972;
    }
}
