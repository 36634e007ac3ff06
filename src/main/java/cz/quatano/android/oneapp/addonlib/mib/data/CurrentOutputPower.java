/*
 * Holds a single power value in kW and offers a static conversion to horsepower.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * <h3>Description:</h3>
 * Displays the power from consumers. Values are in kW, use
 * <code>convertToHp</code> for power in HP.
 */
public class CurrentOutputPower extends DataObject {

    /**
     * Multiplier that convertToHp applies to turn kW into HP.
     */
    private static final double KW_HP_CONSTANT = 1.34102209;
    private final double mCurrentPower;

    public CurrentOutputPower(double currentPower) {
        mCurrentPower = currentPower;
    }

    public double getCurrentPower() {
        return mCurrentPower;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        CurrentOutputPower otherPosition = (CurrentOutputPower)dataObject;

        // Exact double comparison; NaN never equals itself.
        return otherPosition.getCurrentPower() == mCurrentPower;
    }

    /**
     * Works on any value, not only this instance's; for example 100 kW gives 100 × 1.34102209 =
     * 134.102209 HP.
     */
    public static double convertToHp(double value) {
        return value * KW_HP_CONSTANT;
    }
}
