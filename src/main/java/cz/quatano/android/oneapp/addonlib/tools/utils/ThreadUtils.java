package cz.quatano.android.oneapp.addonlib.tools.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * Common helpful task for thread handling.
 */
public final class ThreadUtils {

    private ThreadUtils() {
        // prevent object creation
    }

    /**
     * Gives {@link Handler} that can be used for executing commands on main
     * thread.
     *
     * @return handler that is associated with current main thread looper.
     */
    public static Handler getMainThreadHandler() {
        // Creates a new Handler on every call. All of them post to the same main looper queue.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Check if thread that is calling this method is also main thread of system.
     *
     * @return true if current thread is main thread, false otherwise.
     */
    public static boolean isMainThread() {
        // Compares threads rather than loopers, so it works on threads without a looper.
        return Looper.getMainLooper().getThread().equals(Thread.currentThread());
    }

    /**
     * Interface for handling exception thrown while running operation
     * on main thread.
     */
    public interface OnMainThreadException {
        /**
         * Accepts the throwable that was thrown in during processing on main thread.
         *
         * @param t thrown exception or error.
         */
        void onException(final Throwable t);
    }

    /**
     * Execute operation on main thread and obtains exception thrown during
     * execution.
     * This method returns immediately, use this only when there is no requirement
     * of execution completion.
     *
     * @param toRun   runnable that should run on main thread.
     * @param handler of any exception thrown on main thread during {@code toRun} execution. Can
     *                be null.
     */
    public static void runOnMainThread(@NonNull final Runnable toRun,
            @Nullable final OnMainThreadException handler) {
        // On the main thread the task runs inline, so it has finished before this method returns.
        if (isMainThread()) {
            // already on main thread, run now
            try {
                toRun.run();
            } catch (Throwable t) {
                if (handler != null) {
                    handler.onException(t);
                }
            }

            return;
        }

        // post to main thread, return immediately
        ThreadUtils.getMainThreadHandler().post(() -> {
            // Exceptions are caught on the main thread. With a null handler they are silently
            // dropped instead of crashing the app.
            try {
                toRun.run();
            } catch (Throwable t) {
                if (handler != null) {
                    handler.onException(t);
                }
            }
        });
    }

    /**
     * Execute operation on main thread and obtains exception thrown during
     * execution.
     * This method returns at the time execution is completed on main thread,
     * but won't
     * run on main thread if current thread is main thread.
     *
     * @param toRun   runnable that should run on main thread.
     * @param handler of any exception thrown on main thread during {@code toRun}
     *                execution. Can be null.
     */
    public static void runOnMainThreadBlocking(@NonNull final Runnable toRun,
            @Nullable final OnMainThreadException handler) {
        // Runs inline on the main thread. Posting there and then waiting on the latch would block
        // the thread that must count it down.
        if (isMainThread()) {
            // already on main thread, run now
            try {
                toRun.run();
            } catch (Throwable t) {
                if (handler != null) {
                    handler.onException(t);
                }
            }

            return;
        }

        // latch for blocking current thread
        final CountDownLatch latch = new CountDownLatch(1);
        // Posting at the front of the queue runs the task ahead of messages already waiting, which
        // shortens the time the caller blocks.
        ThreadUtils.getMainThreadHandler().postAtFrontOfQueue(() -> {
            try {
                toRun.run();
            } catch (Throwable t) {
                if (handler != null) {
                    handler.onException(t);
                }
            }

            // return from this thread
            latch.countDown();
        });

        // block current thread until main thread post is executed
        try {
            // On interruption the method returns early. The posted task may still run later, and
            // the interrupt flag is left cleared.
            latch.await();
        } catch (InterruptedException e) {
            // just log
            Log.e("ThreadUtils", "runOnMainThreadBlocking - current thread " +
                    "was interrupted", e);
        }
    }

    /**
     * Allows run of task on handler thread, don't forget to quit() in on stop of owner
     *
     * @param threadName {@link String} label for indication
     * @return new {@link HandlerThread}
     */
    public static HandlerThread initHandlerThread(@NonNull final String threadName) {
        // The thread is started here, so its looper is ready for a Handler. The caller must quit
        // it, or it stays alive.
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return thread;
    }
}
