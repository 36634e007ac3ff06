/*
 * Stand-in for com.firebase.jobdispatcher.RetryStrategy of Firebase JobDispatcher, which no
 * registry serves. Only what this project calls: an exponential backoff, in seconds, for a job
 * that finished asking to be rescheduled.
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    /** 30 s after the first failure, doubled after each next one, at most one hour. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30, 3600);

    private final int mInitialBackoff;
    private final int mMaximumBackoff;

    private RetryStrategy(int initialBackoff, int maximumBackoff) {
        mInitialBackoff = initialBackoff;
        mMaximumBackoff = maximumBackoff;
    }

    /**
     * @param failures number of runs in a row that asked for a reschedule, from 1
     * @return seconds to wait before the next run
     */
    long getBackoffSeconds(int failures) {
        long backoff = mInitialBackoff;
        for (int i = 1; i < failures && backoff < mMaximumBackoff; i++) {
            backoff *= 2;
        }
        return Math.min(backoff, mMaximumBackoff);
    }
}
