package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * When vehicle is equipped with start stop system we receive following states to detect what is system performing at the moment.
 */
public enum StartStopStates {
    /**
     * Declaration order follows the numeric codes in the trailing comments, from noData at 0 to
     * not_available at 9. Reordering the constants changes their ordinals.
     */
    noData, // 0 Initialization value
    idle, // 1 // Performing nothing
    available, // 2 // Ready to proceed but nothing performed
    stopMode, // 3 // Will stop engine soon
    pressClutch, // 4 // is driver enabling engine to start?
    confirmPresence, // 5 // is driver present in car
    clutchEnablesStart, // 6 // This clutch position enabling start
    off, // 7 // Engine is already stopped (second phase of engine stop)
    systemError, // 8 // General system error
    not_available; // 9 // General system off

    /**
     * Parse state of Start Stop system
     *
     * @param ssState The state of SS system;
     * @return enum representation
     */
    public static StartStopStates parseState(final String ssState) {
        // noData is the fallback passed to EnumSerializer.
        return EnumSerializer.parseEnum(StartStopStates.class, noData, ssState);
    }
}
