/*
 * An Android Service that lets a bound client in the same process register a listener, which is
 * told when the app's task is removed before the service stops itself. A client binds, casts the
 * returned binder to TaskBinder, calls getService and then setTaskListener.
 */
package cz.sellania.mibcm.internal.module.service.vex;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class TaskService extends Service {
    private ITaskRemoved listener;

    public void setTaskListener(ITaskRemoved listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new TaskBinder();
    }


    public class TaskBinder extends Binder {
        public TaskService getService() {
            return TaskService.this;
        }
    }

    public interface ITaskRemoved {
        void onTaskRemoved();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        //stop service
        if (listener != null) {
            listener.onTaskRemoved();
        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; the start intent
        // itself is not used.
        return Service.START_STICKY;
    }
}
