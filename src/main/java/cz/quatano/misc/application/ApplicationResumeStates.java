package cz.quatano.misc.application;

/**
 * Application resume types
 */
public enum ApplicationResumeStates
{
    /** Activity was started for the first time */
    NEW_INSTANCE,

    /** Activity was started while app was paused (i.e. from background) */
    RESUMED,

    /** Activity was started after the application had been finished */
    RESTORED,

    /** Fallback if cannot be determined */
    UNKNOWN;

    /**
     * Converts integer state to appropriate State
     *
     * @param state Resumed state (as int)
     *
     * @return Corresponding state
     */
    public static ApplicationResumeStates getState(int state)
    {
        // Values match EventExtender's positive states: 1 after a finish, 2 after a background
        // pause, 3 before any start. Anything else gives UNKNOWN.
        switch(state)
        {
            case 1 : return RESTORED;
            case 2 : return RESUMED;
            case 3 : return NEW_INSTANCE;
        }
        return UNKNOWN;
    }
}
