/*
 * Runs a Runner's runInBackground on a fresh thread and hands the outcome back through a Handler
 * to the thread that called run, where exactly one of runWhenDone or runOnError is called. An
 * optional Timer interrupts the work after a timeout, and interrupt can stop it by hand. The flags
 * interrupted and timed_out record why the work ended and pick which exception runOnError gets.
 * The timer field is shared between the caller, the timer thread and the handler, which is why
 * those spots lock on this runner.
 */
package cz.beldavik.oneapp.clevertanken.ct.tools;

import android.os.Handler;
import android.os.Message;

import cz.beldavik.oneapp.clevertanken.CustomBuildConfig;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

public class BackgroundRunner<RESULT> {

    static private final String TAG = "BackgroundRunner";

    public interface Runner<RESULT> {
        RESULT runInBackground() throws Exception;
        void runWhenDone(RESULT result);
        void runOnError(Exception exception);
    }

    private Thread bgThread = null;
    private Runner<RESULT> runner = null;
    private boolean interrupted;
    private boolean timed_out = false;
    private Timer timeoutTimer = null;

    public BackgroundRunner(Runner<RESULT> runner) {
        this.runner = runner;
    }

    private class BackgroundHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (CustomBuildConfig.DEBUG) Logger.i(TAG, "BackgroundRunner.handleMessage()");
            // Clearing bgThread makes isRunning return false once the outcome is handled; the
            // pending timer is cancelled so it cannot fire after the work is finished.
            bgThread = null;
            synchronized (BackgroundRunner.this) {
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                    if (CustomBuildConfig.DEBUG) Logger.i(TAG, "BackgroundRunner.handleMessage(): timeoutTimer cancelled");
                }
            }

            // A thrown exception wins over both flags, and timed_out is checked before interrupted
            // because a timeout sets both. A result returned after a timeout or interrupt is
            // dropped and runOnError gets TimeoutException or InterruptedException instead.
            if (msg.obj instanceof Exception) {
                Exception exception = (Exception) msg.obj;
                if (CustomBuildConfig.DEBUG) Logger.i(TAG, "BackgroundRunner.handleMessage(): Exception");
                runner.runOnError(exception);
            } else if (timed_out) {
                if (CustomBuildConfig.DEBUG) Logger.i(TAG, "BackgroundRunner.handleMessage(): time out");
                TimeoutException exception = new TimeoutException();
                runner.runOnError(exception);
            } else if (interrupted) {
                if (CustomBuildConfig.DEBUG) Logger.i(TAG, "BackgroundRunner.handleMessage(): interrupted");
                InterruptedException exception = new InterruptedException();
                runner.runOnError(exception);
            } else {
                @SuppressWarnings("unchecked")
                RESULT result = (RESULT) msg.obj;
                runner.runWhenDone(result);
            }
            if (CustomBuildConfig.DEBUG) Logger.i(TAG, "BackgroundRunner.handleMessage() done");
        }
    }

    /**
     * Run bg thread which runs runInBackground() after run. After runInBackground() ends, runWhenDone() is called if
     * condition is ok, otherwise runOnError().
     * @param timeoutMilis Time in millis for which runner has to finish job. Use -1 if timeout shouldn't be set
     */
    public void run(long timeoutMilis) {
        // Both flags are reset so a runner that is reused does not report the outcome of its
        // previous run.
        interrupted = false;
        timed_out = false;
        // The no-argument Handler binds to the Looper of the thread calling run, so run must be
        // called on a thread with a Looper, and the callbacks run on that thread.
        final Handler handler = new BackgroundHandler();
        bgThread = new Thread() {

            @Override
            public void run() {

                RESULT result = null;
                Exception exception = null;
                try {
                    result = runner.runInBackground();
                } catch (Exception e) {
                    exception = e;
                } finally {
                    if (CustomBuildConfig.DEBUG) Logger.i(TAG, "BackgroundRunner: runner ended");

                    Message message = handler.obtainMessage();
                    if (exception != null)
                        message.obj = exception;
                    else
                        message.obj = result;
                    handler.sendMessage(message);
                }
            }
        };

        bgThread.start();

        // Any value of zero or less, such as -1, schedules no timer, so the work may run
        // indefinitely.
        if (timeoutMilis > 0) {
            synchronized (this) {
                timeoutTimer = new Timer();
                TimerTask timeoutTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        if (CustomBuildConfig.DEBUG) Logger.i(TAG, "timeoutTimer(): timeout timer");
                        Thread thread = bgThread;
                        // Only a thread still alive counts as timed out; timed_out is set before
                        // interrupt so the handler reports a TimeoutException rather than an
                        // InterruptedException.
                        if (thread != null && thread.isAlive()) {
                            if (CustomBuildConfig.DEBUG) Logger.i(TAG, "timeoutTimer(): timed_out");
                            timed_out = true;
                            interrupt();
                        }
                    }
                };
                timeoutTimer.schedule(timeoutTimerTask, timeoutMilis);
            }
        }
    }

    synchronized public boolean isRunning() {
        return (bgThread != null);
    }

    synchronized public Thread getThread() {
        return bgThread;
    }

    /**
     * Interrupting only sets the thread's interrupt flag; runInBackground must react to it, and
     * its message still arrives afterwards and is turned into runOnError. The timer is cancelled
     * here, so a timeout that calls this method also ends its own timer.
     */
    synchronized public void interrupt() {

        if (CustomBuildConfig.DEBUG) Logger.i(TAG, "BackgroundRunner.interrupt() ");

        if (bgThread != null && bgThread.isAlive()) {
            if (CustomBuildConfig.DEBUG) Logger.i(TAG, "BackgroundRunner.interrupt(): calling bgThread.interrupt()");
            interrupted = true;
            bgThread.interrupt();
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
            if (CustomBuildConfig.DEBUG) Logger.i(TAG, "BackgroundRunner.interrupt(): timeoutTimer cancelled");
        }
    }

    public Runner<RESULT> getRunner() {
        return runner;
    }
}
