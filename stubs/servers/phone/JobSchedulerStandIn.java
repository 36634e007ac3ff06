/*
 * Stand-in for the platform's job scheduler running the work enqueued with a job (Robolectric's
 * scheduler keeps the job but drops its work), as a Robolectric shadow of JobSchedulerImpl that a
 * test names in its @Config: the work is kept with its job, and the job runs as on a phone: its
 * service is created and bound on the main thread, started with the job's parameters, handed each
 * work item it dequeues, and unbound and destroyed once no work is left, when the job is done.
 */
package phone;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerStandIn extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /** The work of each running job not yet dequeued, by job id. */
    private final Map<Integer, Queue<JobWorkItem>> mWork = new HashMap<>();
    private final Map<Integer, ServiceController<? extends Service>> mServices = new HashMap<>();

    @Override
    @Implementation
    public synchronized int enqueue(JobInfo job, JobWorkItem work) {
        // the phone has one scheduler: work enqueued through the scheduler of an earlier test's
        // application (JobIntentService keeps its enqueuer statically) goes to the current one,
        // and work enqueued between two tests, when no application runs, is dropped
        Application application = RuntimeEnvironment.getApplication();
        if (application == null) {
            return JobScheduler.RESULT_SUCCESS;
        }
        JobSchedulerStandIn current = Shadow.extract(application.getSystemService(JobScheduler.class));
        if (current != this) {
            return current.enqueue(job, work);
        }
        if (super.enqueue(job, work) != JobScheduler.RESULT_SUCCESS) {
            return JobScheduler.RESULT_FAILURE;
        }
        Queue<JobWorkItem> queue = mWork.get(job.getId());
        if (queue == null) {
            queue = new ArrayDeque<>();
            mWork.put(job.getId(), queue);
            new Handler(Looper.getMainLooper()).post(() -> start(job));
        }
        queue.add(work);
        return JobScheduler.RESULT_SUCCESS;
    }

    @Override
    @Implementation
    public synchronized List<JobInfo> getAllPendingJobs() {
        return super.getAllPendingJobs();
    }

    /** Creates and binds the job's service and starts the job in it. */
    private void start(JobInfo job) {
        ServiceController<? extends Service> service;
        try {
            service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class),
                    new Intent().setComponent(job.getService())).create();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        synchronized (this) {
            mServices.put(job.getId(), service);
        }
        try {
            IJobService.Stub.asInterface(service.get().onBind(service.getIntent())).startJob(new JobParameters(
                    new Callback(), null, job.getId(), job.getExtras(), job.getTransientExtras(), job.getClipData(),
                    job.getClipGrantFlags(), false, job.isExpedited(), job.isUserInitiated(), null, null, null));
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The scheduler's side of a running job, called by the job's service from its work thread. */
    private class Callback extends IJobCallback.Stub {

        @Override
        public JobWorkItem dequeueWork(int jobId) {
            synchronized (JobSchedulerStandIn.this) {
                JobWorkItem work = mWork.get(jobId).poll();
                if (work == null) {
                    // no work left: the job is done, its service unbound
                    mWork.remove(jobId);
                    cancel(jobId);
                    ServiceController<? extends Service> service = mServices.remove(jobId);
                    new Handler(Looper.getMainLooper()).post(() -> service.unbind().destroy());
                }
                return work;
            }
        }

        @Override
        public boolean completeWork(int jobId, int workId) {
            return true;
        }

        @Override
        public void jobFinished(int jobId, boolean reschedule) {
        }

        @Override
        public void acknowledgeStartMessage(int jobId, boolean ongoing) {
        }

        @Override
        public void acknowledgeStopMessage(int jobId, boolean reschedule) {
        }

        @Override
        public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long download, long upload) {
        }

        @Override
        public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long download, long upload) {
        }

        @Override
        public void setNotification(int jobId, int notificationId, Notification notification, int policy) {
        }
    }
}
