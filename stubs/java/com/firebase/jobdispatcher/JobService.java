/*
 * Stand-in for com.firebase.jobdispatcher.JobService of Firebase JobDispatcher, which no registry
 * serves. Only what this project calls: the service a scheduled job runs in. The scheduler
 * (GooglePlayDriver) creates it, gives it the application context and calls onStartJob on the
 * main looper; the service reports the end of its work with jobFinished, from any thread.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    private GooglePlayDriver mDriver;

    /**
     * @return {@code true} while work goes on after returning (then jobFinished must follow),
     *         {@code false} when the job is already done
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * The job was cancelled while running.
     *
     * @return {@code true} if the job should be run again
     */
    public abstract boolean onStopJob(JobParameters job);

    /**
     * Ends a job that onStartJob left running.
     *
     * @param needsReschedule {@code true} to run it again after the job's retry backoff
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (mDriver != null) {
            mDriver.onJobFinished(job, needsReschedule);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called once by the scheduler before the first job, in place of the system's binding. */
    final void attach(GooglePlayDriver driver, Context base) {
        mDriver = driver;
        attachBaseContext(base);
    }
}
