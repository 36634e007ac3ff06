/*
 * Wraps one start-stop enum value set at construction and compares two readings by it, ignoring
 * strict mode.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.StartStopStates;

/**
 * #start_stop_state = float (1 | 2 | 3 | … | 255 | FAE | FAF)
 */
public class StartStopState extends DataObject {
    private final StartStopStates mState;

    public StartStopStates getState() {
        return mState;
    }

    public StartStopState(final StartStopStates state) {
        mState = state;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        StartStopState object = (StartStopState) data;
        // Enum references are compared with ==, so two null states are equal and no
        // NullPointerException can occur.
        return object.getState() == getState();
    }
}
