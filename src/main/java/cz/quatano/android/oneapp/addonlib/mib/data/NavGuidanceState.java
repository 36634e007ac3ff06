/*
 * Wraps one navigation guidance enum value, fixed at construction, and compares readings by it in
 * both modes.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.NavGuidanceStateEnum;

public class NavGuidanceState extends DataObject {
    private final NavGuidanceStateEnum mState;

    public NavGuidanceStateEnum getState() {
        return mState;
    }

    public NavGuidanceState(final NavGuidanceStateEnum state) {
        this.mState = state;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        NavGuidanceState object = (NavGuidanceState) data;
        // Reads the other object's field directly and compares enum references with ==, so two
        // null states count as equal and nothing throws.
        return object.mState == mState;
    }
}
