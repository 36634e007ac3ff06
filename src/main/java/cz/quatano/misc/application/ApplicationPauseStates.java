package cz.quatano.misc.application;

/**
 * Application pause types
 */
public enum ApplicationPauseStates
{
    /** Activity was stopped and no other Activity was started within the delay */
    PAUSED,

    /** Activity was stopped while finishing i.e. task was finished by user */
    FINISHED,

    /** Fallback if cannot be determined */
    UNKNOWN;

    /**
     * Converts integer state to appropriate State
     *
     * @param state Pause state (as int)
     *
     * @return Corresponding state
     */
    public static ApplicationPauseStates getState(int state) {
        // Values match EventExtender: 1 is set on a finishing stop and 2 after the delay. Anything
        // else, including 3, gives UNKNOWN.
        switch (state) {
            case 1 : return FINISHED;
            case 2 : return PAUSED;
            default : return UNKNOWN;
        }
    }
}
