/*
 * Runs a set of Computers on one looper and steers them all against a single MibClient. create
 * must be called first; every other operation goes through callOnComputers, which fails on the
 * looper while the array is null. Each operation applies a ComputersTask to the computers in array
 * order and then calls its postAction once. Split and stop collect every computer's values into
 * one shared ContentValues and hand it to saveResults. destroy drops the array, so create can be
 * called again.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.MibClient;

import java.util.concurrent.CountDownLatch;

public abstract class ComputerHost extends Handler {
    protected final Context mContext;

    protected final MibClient mMibClient;

    /**
     * Null before create and after destroy; it is set and read only on the looper.
     */
    protected Computer[] mComputers;

    public ComputerHost(Context context, MibClient mibClient, Looper looper) {
        super(looper);
        mContext = context.getApplicationContext();
        mMibClient = mibClient;
    }

    @NonNull
    protected abstract Computer[] createComputers(Context context, Looper looper);

    public void create() {
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                if (mComputers != null) {
                    // Thrown where the runnable runs: in the caller when already on the looper
                    // thread, otherwise on the looper thread itself.
                    throw new RuntimeException(String.format("ComputerHost %s is already created",
                            ComputerHost.this.getClass().getName()));
                }
                // The computers get this host's looper. Their runOnLooper calls made from tasks
                // here therefore run inline, which is what makes fillIn finish before reset or
                // clear.
                mComputers = createComputers(mContext, getLooper());
            }
        }, false);
    }

    /**
     * call runs once for each computer, and postAction runs once after all of them, on the same
     * looper pass.
     */
    public interface ComputersTask {
        void call(Computer computer);

        void postAction();
    }

    /**
     * Start calculating.
     * Results will be written to {@link android.content.SharedPreferences} afterwards on
     * {@link #pauseComputing()}, {@link #splitComputing()}, and {@link #stopComputing()} calls
     */
    public void startComputing() {
        callOnComputers(new ComputersTask() {
            @Override
            public void call(Computer computer) {
                computer.registerMib(mMibClient);
            }

            @Override
            public void postAction() {

            }
        });
    }

    /**
     * Pause calculating. Results are stored to {@link android.content.SharedPreferences} file so after
     * {@link #startComputing()} calls the calculation should continue.
     */
    public void pauseComputing() {
        callOnComputers(new ComputersTask() {
            @Override
            public void call(Computer computer) {
                // Unsubscribing comes before saving, so no update can change the state after it
                // has been written.
                computer.releaseMib(mMibClient);
                computer.savePersistent();
            }

            @Override
            public void postAction() {

            }
        });
    }

    /**
     * Fill in current calculations and save the results.
     * Current computation values are reset.
     */
    public void splitComputing() {
        callOnComputers(new ComputersTask() {
            // One instance is shared by all computers in this task. A key written by a later
            // computer overwrites the same key from an earlier one.
            ContentValues values = new ContentValues();

            @Override
            public void call(Computer computer) {
                // The order matters: values are captured first, then the accumulators are reset
                // and the reset state is saved. The computers stay subscribed, so computing goes
                // on in a new period.
                computer.fillIn(values);
                computer.reset();
                computer.savePersistent();
            }

            @Override
            public void postAction() {
                saveResults(values);
            }
        });
    }

    /**
     * Stop current calculation and save calculation results.
     * Current data records are cleared.
     */
    public void stopComputing() {
        callOnComputers(new ComputersTask() {
            ContentValues values = new ContentValues();

            @Override
            public void call(Computer computer) {
                // Unsubscribing first stops new data from changing the values between fillIn and
                // clear. savePersistent then stores the emptied state.
                computer.releaseMib(mMibClient);
                computer.fillIn(values);
                computer.clear();
                computer.savePersistent();
            }

            @Override
            public void postAction() {
                saveResults(values);
            }
        });
    }

    /**
     * Destroys the computer host
     */
    public void destroy() {
        callOnComputers(new ComputersTask() {
            @Override
            public void call(Computer computer) {
                computer.releaseMib(mMibClient);
                computer.savePersistent();
            }

            @Override
            public void postAction() {
                // After this, every operation fails until create is called again.
                mComputers = null;
            }
        });
    }

    /**
     * Same scheduling as Computer.runOnLooper: inline on the looper thread, otherwise posted, and
     * with wait set it jumps the queue and blocks on a latch.
     */
    protected void runOnLooper(@NonNull final Runnable runnable, boolean wait) {
        if (getLooper().getThread().equals(Thread.currentThread())) {
            runnable.run();
        } else if (wait) {
            final CountDownLatch latch = new CountDownLatch(1);
            postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException ignored) {
            }
        } else {
            post(runnable);
        }
    }

    protected void callOnComputers(final ComputersTask computersTask) {
        // Posted with wait false, so every lifecycle method returns before its work is done.
        // saveResults runs later, on the looper.
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                if(mComputers == null) {
                    throw new RuntimeException(String.format("ComputerHost %s is not created", ComputerHost.this.getClass().getName()));
                }
                for (Computer computer : mComputers) {
                    computersTask.call(computer);
                }
                computersTask.postAction();
            }
        }, false);
    }

    /**
     * Save calculation results.
     *
     * @param values results filled in by the computers
     */
    protected abstract void saveResults(ContentValues values);
}
