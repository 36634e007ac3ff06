package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * <h3>Description:</h3>
 * Displays the current torque of primary drive, use <code>MIN_TORQUE</code>
 * for negative torque and <code>MAX_TORQUE</code> for positive torque.
 */
public class CurrentTorque extends DataObject {

    /**
     * Public bounds for callers. The constructor stores any value without clamping it to this
     * range.
     */
    public static final int MIN_TORQUE = -30;
    public static final int MAX_TORQUE = 400;
    private final double mCurrentTorque;

    public CurrentTorque(double currentTorque) {
        mCurrentTorque = currentTorque;
    }

    public double getCurrentTorque() {
        return mCurrentTorque;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        CurrentTorque otherPosition = (CurrentTorque)dataObject;

        // Exact double comparison; ignoreUnits has no effect.
        return otherPosition.getCurrentTorque() == getCurrentTorque();
    }
}
