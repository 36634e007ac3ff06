/*
 * Base for sync jobs that keeps one registered instance per job class in a static table, so a
 * caller can reuse the result of a same-class job that entered first. synchronize registers the
 * job, asks isJobRunRequired whether to call doJob, then unregisters itself unless a newer
 * instance holds its slot.
 */
package cz.quatano.android.oneapp.addonlib.tools.server.sync;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.addonlib.AddonApplication;

import java.util.Hashtable;

public abstract class SyncJob<R extends SyncJob.SyncJobResult> {

    /**
     * Keyed by class name and shared by every SyncJob subclass; holds the latest instance to enter
     * synchronize.
     */
    private static Hashtable<String, SyncJob> sActiveJobs = new Hashtable<>();

    public static boolean isJobRunning(final Class<? extends SyncJob> clazz) {
        return getRunningJobInstance(clazz) != null;
    }

    @Nullable
    public static <J> J getRunningJobInstance(final Class<J> clazz) {
        //noinspection unchecked
        return (J) sActiveJobs.get(clazz.getName());
    }

    private boolean mSilents;
    private R mJobResult = null;

    public SyncJob() {
    }

    @WorkerThread
    public final synchronized R synchronize(final AddonApplication application, final boolean silents) {
        mSilents = silents;

        final SyncJob previousJob = sActiveJobs.put(getClass().getName(), this);
        boolean runJob = true;

        // getResult is synchronized on the other instance, so while that instance is still inside
        // synchronize this waits for it to finish, then reads its result.
        if (previousJob != null){

            //noinspection unchecked
            final R previousJobResult = (R) previousJob.getResult();

            if (!isJobRunRequired(silents, previousJob.isSilents(), previousJobResult)) {
                runJob = false;
                mJobResult = previousJobResult;
            }
        }

        if (runJob) {
            mJobResult = doJob(application, silents);
        }

        // cleanup
        synchronized (sActiveJobs) {
            final SyncJob currentStoredJob = sActiveJobs.get(getClass().getName());
            // A later caller may have replaced this entry; removing only our own keeps that caller
            // visible to others.
            if (currentStoredJob != null && equals(currentStoredJob)) {
                sActiveJobs.remove(getClass().getName());
            }
        }

        return mJobResult;
    }

    @WorkerThread
    public final synchronized R forceSynchronize(final AddonApplication application, final boolean silents) {
        // When a job of this class is registered, doJob runs directly, without registering or
        // storing mJobResult.
        final SyncJob job = SyncJob.getRunningJobInstance(getClass());
        if (job != null) {
            return doJob(application, silents);
        } else {
            return synchronize(application, silents);
        }
    }

    @Nullable
    public final synchronized R getResult() {
        return mJobResult;
    }

    public final boolean isSilents() {
        return mSilents;
    }

    @WorkerThread
    protected abstract R doJob(AddonApplication application, boolean silents);

    protected boolean isJobRunRequired(final boolean expectedSilents, final boolean jobSilents, @Nullable final R previousJobResult) {
        return jobSilents && previousJobResult == null;
    }

    public interface SyncJobResult {
        boolean isSuccessful();
    }
}
