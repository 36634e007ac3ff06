package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Represents vehicle doors lock state.
 */
public enum LockState {
    /**
     * noData is declared last and is the parse fallback.
     */
    locked, unlocked, noData;

    /**
     * Return mapped state based on String passed in.
     *
     * @param mappedValue value to map to LockState.
     * @return mapped value to LockState
     */
    public static LockState getLockState(String mappedValue) {
        // noData is the fallback passed to EnumSerializer.
        return EnumSerializer.parseEnum(LockState.class, noData, mappedValue);
    }
}
