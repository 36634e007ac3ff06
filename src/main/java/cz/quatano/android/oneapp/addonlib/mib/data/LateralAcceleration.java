package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * # lateral_acceleration = float(0.00 bis 4.00m/s2 + / -)
 */
public class LateralAcceleration extends DataObject {
    /**
     * Returns actual state of Lateral Acceleration
     * @return Current Acceleration in m/s2
     */
    public double getAcceleration() {
        return mAcceleration;
    }

    private final double mAcceleration;

    public LateralAcceleration(final double acceleration) {
        mAcceleration = acceleration;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        LateralAcceleration object = (LateralAcceleration) data;
        // Exact double match in both modes; the strict flag is not read.
        return object.getAcceleration() == getAcceleration();
    }

    /**
     * Converts value from G to ms2
     */
    public static double convertToMs2(final double val) {
        // Divides by the same factor that LongitudinalAcceleration.convertToG multiplies by, so
        // the two are inverses; 1 G gives about 9.8066 m/s2.
        return val / 0.101972;
    }
}
