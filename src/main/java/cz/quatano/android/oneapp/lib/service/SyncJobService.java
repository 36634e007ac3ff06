/*
 * Schedules a recurring background sync through Firebase JobDispatcher and runs it on a worker
 * thread. The job runs every one to six hours, only on an unmetered network. Lifetime.FOREVER
 * keeps it across reboots, and it replaces any job with the same tag. onStartJob runs the addon
 * manager's sync jobs off the main thread and asks for a retry if they did not finish; onStopJob
 * interrupts that thread.
 */
package cz.quatano.android.oneapp.lib.service;

import android.content.Context;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import cz.quatano.android.oneapp.lib.App;

public class SyncJobService extends JobService {

    private static final String JOB_TAG = "cz.quatano.android.oneapp.lib.service.JobService";
    /**
     * Both window bounds are in seconds, as Trigger.executionWindow expects.
     */
    private static final int TRIGGER_WINDOW_MIN = 60 * 60; // 1 hour
    private static final int TRIGGER_WINDOW_MAX = 6 * 60 * 60; // 6 hours
    private static FirebaseJobDispatcher sDispatcher;
    private Thread mThread;

    public SyncJobService() {
        super();
    }

    private static FirebaseJobDispatcher getDispatcher(Context context){
        if (sDispatcher == null){
            sDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context.getApplicationContext()));
        }
        return sDispatcher;
    }

    /**
     * Returns true only when the dispatcher reports SCHEDULE_RESULT_SUCCESS.
     */
    public static boolean scheduleSyncJob(Context context){
        FirebaseJobDispatcher dispatcher = getDispatcher(context);
        if (dispatcher != null){
            Job job = dispatcher.newJobBuilder()
                    .setService(SyncJobService.class)
                    .setTag(JOB_TAG)
                    .setRecurring(true)
                    .setTrigger(Trigger.executionWindow(TRIGGER_WINDOW_MIN, TRIGGER_WINDOW_MAX))
                    .setLifetime(Lifetime.FOREVER)
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(Constraint.ON_UNMETERED_NETWORK)
                    .build();

            int result = dispatcher.schedule(job);
            return result == FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        } else {
            return false;
        }
    }

    public static void cancelSyncJob(Context context){
        FirebaseJobDispatcher dispatcher = getDispatcher(context);
        if (dispatcher != null){
            dispatcher.cancel(JOB_TAG);
        }
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        // If the previous run's thread is still alive, this start returns false, meaning no work
        // is pending for this call.
        if (mThread == null || !mThread.isAlive()){
            mThread = new Thread(() -> {
                boolean finished = App.getInstance().getAddonManager().runSyncJobs(true);
                // needsReschedule is true when runSyncJobs reports unfinished work, so the
                // dispatcher retries with exponential backoff.
                jobFinished(job, !finished);
            });
            mThread.start();
            return true;
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning true asks the dispatcher to run the interrupted job again later.
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
            return true;
        }
        return false;
    }
}
