package cz.quatano.android.oneapp.addonlib.tools.utils;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;

/**
 * Helper which manages sync jobs run.
 * It keeps a single run of sync jobs on one thread and runs them only when
 * the car is not connected.
 */
public final class SyncLoaderHelper {

    private static SyncLoaderHelper sInstance;

    /**
     * Needs no instance; the helper is created on first use.
     */
    public static void synchronize(AddonApplication application) {
        if (sInstance == null) {
            sInstance = new SyncLoaderHelper();
        }
        sInstance.checkAndRun(application);
    }

    private Thread mThread;

    private void checkAndRun(AddonApplication application) {
        // A new run starts only when no previous run is still alive. Calls made during a run are
        // dropped, not queued.
        if (mThread == null || mThread.isInterrupted() || !mThread.isAlive()) {
            mThread = new Thread(() -> {
                // The connection check runs on the worker thread, at run time rather than at call
                // time.
                if (!isCarConnected(application))
                    application.runSyncJobs(false);
            });
            mThread.start();
        }
    }

    private boolean isCarConnected(AddonApplication application) {
        ClientState lastClientState = application.getMibDataClient().getLastClientState();
        // An unknown state counts as not connected, so sync is allowed to run.
        if (lastClientState == null || lastClientState.state == null) {
            return false;
        }
        // A connection counts as active both when stable and when unstable.
        switch (lastClientState.state) {
            case CONNECTED:
            case CONNECTION_UNSTABLE:
                return true;
        }
        return false;
    }
}
