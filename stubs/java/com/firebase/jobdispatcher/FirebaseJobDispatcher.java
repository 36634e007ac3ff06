/*
 * Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher of Firebase JobDispatcher, which
 * no registry serves. Only what this project calls: it builds jobs and hands them to its driver,
 * which schedules and runs them.
 */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final GooglePlayDriver mDriver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return mDriver.schedule(job);
    }

    public int cancel(String tag) {
        return mDriver.cancel(tag);
    }
}
