/*
 * Stand-in for com.firebase.jobdispatcher.Constraint of Firebase JobDispatcher, which no registry
 * serves. Only what this project calls: the conditions a job waits for, as flags.
 */
package com.firebase.jobdispatcher;

public final class Constraint {

    /** The job runs only while the active network is connected and not metered. */
    public static final int ON_UNMETERED_NETWORK = 1;

    private Constraint() {
    }
}
