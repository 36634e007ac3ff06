/*
 * Computes tile relations for rides away from the main thread. addRide puts a ride key on mQueue
 * and, if no worker thread is alive, starts one that takes keys through getNext and runs
 * doHardWork on each. outrun takes a key out of the queue and starts a thread for it at once.
 * mQueue and mActive are shared by callers and workers and are guarded by this object's monitor.
 * addRide therefore ignores a key that is already queued or active, and outrun does nothing for a
 * key that is already active.
 */
package cz.quatano.android.oneapp.addon.drive.model.map;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.addon.drive.db.JoinedMapDataMapTile;
import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public final class BobTheTiler {
    private final Context mContext;
    /**
     * Keys waiting for the sequential worker, oldest first.
     */
    private final LinkedList<Long> mQueue = new LinkedList<>();
    /**
     * Keys whose tiles are being computed right now; doHardWork removes each one when it finishes
     * or skips.
     */
    private final ArrayList<Long> mActive;
    private static BobTheTiler sInstance;
    private Thread mWorkerThread;

    /**
     * Lazily creates the one instance around the application context; once it exists, later ctx
     * arguments are ignored.
     */
    public static BobTheTiler getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new BobTheTiler(ctx);
        }
        return sInstance;
    }

    private BobTheTiler(Context ctx) {
        mContext = ctx.getApplicationContext();
        mActive = new ArrayList<>();
    }

    public synchronized void addRide(long rideKey) {
        if (!mQueue.contains(rideKey) && !mActive.contains(rideKey)) {
            mQueue.addLast(rideKey);
        }
        // A worker that has finished, or was cleared by getNext, is replaced so the new key is not
        // left waiting.
        if (mWorkerThread == null || !mWorkerThread.isAlive()) {
            mWorkerThread = new Thread(this::recursiveCheck);
            mWorkerThread.start();
        }
    }

    /**
     * Moving the key into mActive before its thread starts means the worker's getNext can no
     * longer pick it up.
     */
    public synchronized void outrun(long rideKey) {
        mQueue.remove(rideKey);
        if (!mActive.contains(rideKey)) {
            mActive.add(rideKey);
            new Thread(() -> doHardWork(rideKey)).start();
        }
    }

    /**
     * Moves the head key into mActive in the same locked step, so addRide cannot queue it again
     * meanwhile. Clearing mWorkerThread under the same lock makes a key added after the queue
     * empties start a fresh worker.
     */
    private synchronized Long getNext() {
        Long longRes = null;
        if (!mQueue.isEmpty()) {
            longRes = mQueue.removeFirst();
            mActive.add(longRes);
        } else {
            mWorkerThread = null;
        }
        return longRes;
    }

    @WorkerThread
    private void recursiveCheck() {
        // Each call handles one key and then calls itself again, until getNext finds the queue
        // empty.
        Long next = getNext();
        if (next != null) {
            doHardWork(next);
            recursiveCheck();
        }
    }

    @WorkerThread
    private void doHardWork(long rideKey) {
        Cursor cur = mContext.getContentResolver().query(JoinedMapDataMapTile.CONTENT_URI, new String[]{"rel._id"},
                        "first.ride_entry_key = ?",
                        new String[]{Long.toString(rideKey)}, null);
        try {
            if (cur != null && cur.getCount() > 0) {
                // we already have tiles for this rideKey
                synchronized (sInstance) {
                    // Locks sInstance, which is this same singleton, so it shares the monitor of
                    // the synchronized methods. The long argument is boxed, so remove works by
                    // value, not by index.
                    mActive.remove(rideKey);
                }
                return;
            }
        }
        finally {
            CursorUtils.closeCursor(cur);
        }
        // Only fixes with both coordinates, in time order, so that consecutive rows form the
        // ride's segments.
        Cursor recordCur = mContext.getContentResolver().query(MapDataEntry.CONTENT_URI, null,
                        "ride_entry_key = ? AND lat IS NOT NULL AND long IS NOT NULL",
                        new String[]{Long.toString(rideKey)}, "time ASC");
        MapTileUtils.saveMapDataTiles(mContext, recordCur, MapTileUtils.ZOOM_LEVEL);
        // saveMapDataTiles leaves the cursor open, so it is closed here.
        CursorUtils.closeCursor(recordCur);
        synchronized (sInstance) {
            mActive.remove(rideKey);
        }
    }
}
