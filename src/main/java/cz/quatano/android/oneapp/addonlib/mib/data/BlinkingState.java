/*
 * Wraps one IndicatorState enum value and compares instances by that value.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.IndicatorState;

public class BlinkingState extends DataObject {

    private final IndicatorState mBlinkingState;

    public BlinkingState(IndicatorState mBlinkingState) {
        this.mBlinkingState = mBlinkingState;
    }

    public IndicatorState getBlinkingState() {
        return mBlinkingState;
    }

    /**
     * Enum constants are singletons, so == is an exact identity comparison; two instances holding
     * null compare equal, and the argument is cast without a type check.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
        BlinkingState other = (BlinkingState) object;
        return other.getBlinkingState() == mBlinkingState;
    }
}
