/*
 * Stand-in for com.firebase.jobdispatcher.GooglePlayDriver of Firebase JobDispatcher, which no
 * registry serves. The Google Play scheduler behind it is not rebuilt: this driver itself is a small
 * in-process scheduler. A scheduled job is started on the main looper at the start of its execution
 * window, once its constraints hold (else it is tried again one window later); its JobService is
 * created once per class. When the job finishes, asking to be rescheduled, it runs again after the
 * job's retry backoff; a recurring job runs again one window after each run; any other job is done.
 * A cancelled job is stopped (onStopJob) if it runs, and its end is ignored.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayDriver {

    private static final String TAG = "GooglePlayDriver";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Scheduled jobs by tag. */
    private final Map<String, ScheduledJob> mJobs = new HashMap<>();
    /** Created services by class name. */
    private final Map<String, JobService> mServices = new HashMap<>();

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    synchronized int schedule(Job job) {
        ScheduledJob current = mJobs.get(job.getTag());
        if (current != null) {
            if (!job.shouldReplaceCurrent()) {
                return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
            }
            remove(current);
        }
        ScheduledJob scheduled = new ScheduledJob(job);
        mJobs.put(job.getTag(), scheduled);
        scheduled.postStart(job.getTrigger().getWindowStart());
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    synchronized int cancel(String tag) {
        ScheduledJob current = mJobs.get(tag);
        if (current != null) {
            remove(current);
        }
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    /** Takes the job out of the schedule and stops it on the main looper if it runs. */
    private void remove(final ScheduledJob scheduled) {
        mJobs.remove(scheduled.mJob.getTag());
        mHandler.removeCallbacks(scheduled);
        if (scheduled.mService != null) {
            final JobService service = scheduled.mService;
            scheduled.mService = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    service.onStopJob(scheduled.mJob);
                }
            });
        }
    }

    /** Called by JobService.jobFinished, from any thread; handled on the main looper. */
    void onJobFinished(final JobParameters job, final boolean needsReschedule) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GooglePlayDriver.this) {
                    ScheduledJob scheduled = mJobs.get(job.getTag());
                    // A cancelled or replaced job has ended: nothing follows.
                    if (scheduled != null && scheduled.mJob == job && scheduled.mService != null) {
                        finished(scheduled, needsReschedule);
                    }
                }
            }
        });
    }

    private void finished(ScheduledJob scheduled, boolean needsReschedule) {
        scheduled.mService = null;
        Job job = scheduled.mJob;
        if (needsReschedule) {
            scheduled.mFailures++;
            scheduled.postStart(job.getRetryStrategy().getBackoffSeconds(scheduled.mFailures));
        } else if (job.isRecurring()) {
            scheduled.mFailures = 0;
            scheduled.postStart(job.getTrigger().getWindowStart());
        } else {
            mJobs.remove(job.getTag());
        }
    }

    /** Runs on the main looper when the job's time has come. */
    private void start(ScheduledJob scheduled) {
        JobService service;
        synchronized (this) {
            if (mJobs.get(scheduled.mJob.getTag()) != scheduled) {
                return;
            }
            if (!constraintsHold(scheduled.mJob.getConstraints())) {
                scheduled.postStart(scheduled.mJob.getTrigger().getWindowStart());
                return;
            }
            service = getService(scheduled.mJob.getService());
            if (service == null) {
                mJobs.remove(scheduled.mJob.getTag());
                return;
            }
            scheduled.mService = service;
        }
        boolean working = service.onStartJob(scheduled.mJob);
        if (!working) {
            synchronized (this) {
                if (mJobs.get(scheduled.mJob.getTag()) == scheduled && scheduled.mService != null) {
                    finished(scheduled, false);
                }
            }
        }
    }

    private boolean constraintsHold(int constraints) {
        if ((constraints & Constraint.ON_UNMETERED_NETWORK) != 0) {
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
            return network != null && network.isConnected() && !manager.isActiveNetworkMetered();
        }
        return true;
    }

    private JobService getService(String className) {
        JobService service = mServices.get(className);
        if (service == null) {
            try {
                service = (JobService) Class.forName(className).newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "Cannot create job service " + className, e);
                return null;
            }
            service.attach(this, mContext);
            service.onCreate();
            mServices.put(className, service);
        }
        return service;
    }

    /** A job in the schedule; as a Runnable it starts the job. */
    private final class ScheduledJob implements Runnable {

        final Job mJob;
        /** The service while the job runs, else null. */
        JobService mService;
        /** Runs in a row that asked to be rescheduled. */
        int mFailures;

        ScheduledJob(Job job) {
            mJob = job;
        }

        void postStart(long delaySeconds) {
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, delaySeconds * 1000L);
        }

        @Override
        public void run() {
            start(this);
        }
    }
}
