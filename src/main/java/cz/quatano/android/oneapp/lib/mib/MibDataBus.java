/*
 * Holds the latest value of every vehicle signal, keyed by its DataObject class, and replays those
 * values to subscribers. Each signal arrives through notify as a pair of class and value; notify
 * records it in mLastData and forwards it to the replaying stream. A pair with a null class is a
 * clear marker: it empties mLastData, and the replay buffer's truncate then drops every entry
 * except the survivor types and re-subscribes the add-on client. For other pairs truncate drops
 * the older entry of the same class, so the buffer keeps one value per signal.
 */
package cz.quatano.android.oneapp.lib.mib;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.rx.AbstractRxBus;
import cz.quatano.android.oneapp.lib.rx.ReplayObservable;

import java.util.Hashtable;

import rx.Observable;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Bus for accumulating the mib signal data
 */
public final class MibDataBus extends AbstractRxBus<Pair<Class<? extends DataObject>, DataObject>> {

    /**
     * Signal types whose entries stay in the replay buffer when a clear marker arrives, so
     * subscribers still get them after a disconnect.
     */
    static final Class<? extends DataObject>[] CLEAR_BUFFER_SURVIVOR_SIGNALS = new Class[]{
            GpsInformation.class, Weather.class
    };
    private static MibDataBus sInstance = null;
    /**
     * Latest value per signal class, read by getLastSignalData. Hashtable rejects null keys and
     * values, so a stored pair needs a non-null value.
     */
    private final Hashtable<Class<? extends DataObject>, DataObject> mLastData = new Hashtable<>();

    /**
     * Constructor
     */
    private MibDataBus() {

    }

    /**
     * Get singleton instance
     *
     * @return instance
     */
    public static MibDataBus getInstance() {
        if (sInstance == null) {
            sInstance = new MibDataBus();
        }
        return sInstance;
    }

    @Override
    protected ConnectableObservable<Pair<Class<? extends DataObject>, DataObject>> createObservable() {

        // Signals are delivered on a new thread. On error, init() runs and the mObservable it
        // leaves takes the place of the failed stream.
        return ReplayObservable.create(Observable.create(this)
                        .onBackpressureBuffer()
                        .observeOn(Schedulers.newThread())
                        .onErrorResumeNext(throwable -> {
                            Timber.e(throwable, "MibDataBus onError - resuming new one");
                            init();
                            return mObservable;
                        }),
                () -> new ReplayObservable.BoundedReplayBuffer<Pair<Class<? extends DataObject>, DataObject>>() {

                    @Override
                    @SuppressWarnings("unchecked")
                    public void truncate() {
                        // Only the newest entry, tail.value, decides between replacing one old
                        // value and a full clear.
                        Object o = tail.value;
                        if (o instanceof Pair) {
                            final Class cClass = (Class) ((Pair) o).first;
                            // replace the previous value of the same signal
                            if (cClass != null) {
                                ReplayObservable.Node prev = null;
                                ReplayObservable.Node c = get();

                                // Walks from the head and stops before the last node, which holds
                                // the value just added. It breaks after the first match, so each
                                // new value drops at most one earlier entry of its class. Example:
                                // [Weather w1, BatteryVoltage b1, Weather w2] drops w1 and leaves
                                // [BatteryVoltage b1, Weather w2].
                                while (c != null && c.get() != null) {
                                    if ((c.value instanceof Pair) && cClass.equals(((Pair) c.value).first)) {
                                        remove(c, prev);
                                        break;
                                    }
                                    prev = c;
                                    c = c.get();
                                }
                                // clear all but the survivor signals
                            } else {
                                ReplayObservable.Node head = get();
                                ReplayObservable.Node c, n;
                                // c is the last node kept and n is its successor. A survivor moves
                                // c forward; any other entry is unlinked, so c.get() then yields
                                // the next one. Every entry is cast to Pair. The marker itself is
                                // removed as well, because its null class matches no survivor.
                                // Example: [GpsInformation, BatteryVoltage, Weather, marker]
                                // becomes [GpsInformation, Weather].
                                for (c = head, n = c.get(); n != null; n = c.get()) {
                                    Pair p = (Pair) n.value;
                                    for (Class notRemovable : CLEAR_BUFFER_SURVIVOR_SIGNALS) {
                                        if (notRemovable.equals(p.first)) {
                                            c = n;
                                            break;
                                        }
                                    }
                                    if (c != n) {
                                        remove(n, c);
                                    }
                                }
                                // Runs only on the clear path, after the buffer has been pruned.
                                AddonMibClientImpl.getInstance(App.getInstance()).reSubscribe();
                            }
                        }
                    }

                    // for removing the buffer entry
                    private void remove(ReplayObservable.Node last, ReplayObservable.Node previous) {
                        // With no previous node, the first entry goes through removeFirst.
                        // Otherwise last is unlinked, tail moves back when last was the tail so
                        // later appends attach to a linked node, and size drops by one.
                        if (size > 0) {

                            if (previous == null) {
                                removeFirst();
                            } else {
                                previous.set(last.get());

                                if (tail == last) {
                                    tail = previous;
                                }

                                size--;
                            }

                        }
                    }
                }
        );
    }

    @Override
    public void notify(Pair<Class<? extends DataObject>, DataObject> signal) {
        // single data
        if (signal.first != null) {
            // Keeps only the newest value per class; signal.second must be non-null for
            // Hashtable.put.
            mLastData.put(signal.first, signal.second);
            // clear
        } else {
            // A null class marks a clear, so getLastSignalData returns null for every type until
            // new values arrive.
            mLastData.clear();
        }
        // Forwarded after mLastData is updated, so a subscriber calling getLastSignalData sees at
        // least the value it was notified of.
        super.notify(signal);
    }

    /**
     * Check if the data type has occurred recently
     *
     * @param classType data type class (signal from mib)
     * @return recent value
     */
    @Nullable
    public DataObject getLastSignalData(Class<? extends DataObject> classType) {
        // Returns null when the type has not been seen since the last clear.
        return mLastData.get(classType);
    }

    /**
     * Clear the recent data
     */
    @SuppressWarnings("unchecked")
    public void clearBuffer() {
        // The null/null pair is the clear marker that both notify and truncate act on.
        notify(new Pair(null, null));
    }
}
