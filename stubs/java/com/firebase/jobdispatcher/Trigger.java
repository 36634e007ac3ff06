/*
 * Stand-in for com.firebase.jobdispatcher.Trigger of Firebase JobDispatcher, which no registry
 * serves. Only what this project calls: the window, in seconds from scheduling (or from the end of
 * the previous run of a recurring job), in which a job is to run.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    public static ExecutionWindow executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Invalid execution window: " + windowStart + " - " + windowEnd);
        }
        return new ExecutionWindow(windowStart);
    }

    /** A window of execution; the scheduler of this stand-in runs the job at its start. */
    public static final class ExecutionWindow {

        private final int mWindowStart;

        ExecutionWindow(int windowStart) {
            mWindowStart = windowStart;
        }

        public int getWindowStart() {
            return mWindowStart;
        }
    }
}
