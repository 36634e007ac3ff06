/*
 * Serves as the base for consumption readings: it holds a value, its unit and a property state,
 * all fixed at construction, and gives subclasses one shared equality rule. A shallow comparison
 * checks the state and the raw value only. A full comparison first converts the other reading into
 * this reading's unit and then compares values.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

/**
 * Abstract class, which represents any type of consumption.
 */
public abstract class Consumption extends DataObject {

    private final PropertyState mState;
    private final ConsumptionUnit mUnit;
    private final double mValue;

    protected Consumption(double value, PropertyState state, ConsumptionUnit unit) {
        this.mState = state;
        this.mUnit = unit;
        this.mValue = value;
    }

    /**
     * Returns state of this consumption.
     */
    public PropertyState getState() {
        return mState;
    }

    /**
     * Returns unit of this consumption.
     */
    public ConsumptionUnit getUnit() {
        return mUnit;
    }

    /**
     * Returns value of this consumption.
     */
    public double getValue() {
        return mValue;
    }

    /**
     * With shallowOnly set, units are ignored, so 5.0 in one unit equals 5.0 in another when the
     * states match. Otherwise the states must match first; then the other value, its unit and this
     * unit go to ConsumptionUnit.convert, and the result is compared with ==. Any exception thrown
     * during conversion yields false.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull final DataObject object,
                                       final boolean shallowOnly) {
        if (shallowOnly) {
            final Consumption other = (Consumption) object;
            return other.getState().equals(mState)
                    && other.getValue() == mValue;
        }
        final Consumption other = (Consumption) object;
        if (other.getState().equals(mState)) {
            try {
                final double value = ConsumptionUnit.convert(other.mValue, other.mUnit, mUnit,
                        null);
                return value == mValue;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
