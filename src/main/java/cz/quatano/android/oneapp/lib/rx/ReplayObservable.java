package cz.quatano.android.oneapp.lib.rx;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.observables.ConnectableObservable;
import rx.subscriptions.Subscriptions;

/**
 * Connectable observable that replays a buffer to every new subscriber and then passes on the live
 * values. Unlike {@link Observable#replay()} the buffer is supplied by the caller, so it may drop
 * entries by its own rule ({@link BoundedReplayBuffer#truncate()}).
 * <p>
 * Each subscriber sees every value once and in order; no lock is held while a value is delivered.
 */
public final class ReplayObservable<T> extends ConnectableObservable<T> {

    private final Observable<? extends T> mSource;
    private final Func0<? extends ReplayBuffer<T>> mBufferFactory;
    private final State<T> mState;

    private ReplayObservable(State<T> state, Observable<? extends T> source,
            Func0<? extends ReplayBuffer<T>> bufferFactory) {
        super(state);
        mState = state;
        mSource = source;
        mBufferFactory = bufferFactory;
    }

    /**
     * @param source        source of the values, subscribed on {@link #connect(Action1)}
     * @param bufferFactory creates the buffer of each connection
     */
    public static <T> ConnectableObservable<T> create(@NonNull Observable<? extends T> source,
            @NonNull Func0<? extends ReplayBuffer<T>> bufferFactory) {
        State<T> state = new State<>();
        state.mBuffer = bufferFactory.call();
        return new ReplayObservable<>(state, source, bufferFactory);
    }

    @Override
    public void connect(Action1<? super Subscription> connection) {
        final Subscriber<T> current;
        Subscriber<T> upstream = null;
        synchronized (mState) {
            current = mState.mConnection;
            if (current == null || current.isUnsubscribed()) {
                // a new connection starts with an empty buffer
                if (current != null) {
                    mState.mBuffer = mBufferFactory.call();
                    for (InnerProducer<T> inner : mState.mInners) {
                        inner.mIndex = 0;
                    }
                }
                upstream = new Subscriber<T>() {
                    @Override
                    public void onNext(T t) {
                        mState.next(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mState.error(e);
                    }

                    @Override
                    public void onCompleted() {
                        mState.complete();
                    }
                };
                mState.mConnection = upstream;
            }
        }
        if (upstream == null) {
            connection.call(current);
            return;
        }
        connection.call(upstream);
        mSource.unsafeSubscribe(upstream);
    }


    //############################################################
    //## Subscribers
    //############################################################

    /**
     * Shared between the observable and its subscribe function.
     */
    private static final class State<T> implements OnSubscribe<T> {

        ReplayBuffer<T> mBuffer;
        Subscriber<T> mConnection;
        final List<InnerProducer<T>> mInners = new CopyOnWriteArrayList<>();

        @Override
        public void call(final Subscriber<? super T> child) {
            final InnerProducer<T> inner = new InnerProducer<>(child);
            // Added before its replay, so a value that comes meanwhile reaches it either way.
            mInners.add(inner);
            child.add(Subscriptions.create(() -> mInners.remove(inner)));
            replay(inner);
        }

        // The buffer is changed only here, by the source, one value at a time.
        void next(T value) {
            mBuffer.next(value);
            replayAll();
        }

        void error(Throwable e) {
            mBuffer.error(e);
            replayAll();
            mInners.clear();
        }

        void complete() {
            mBuffer.complete();
            replayAll();
            mInners.clear();
        }

        private void replayAll() {
            for (InnerProducer<T> inner : mInners) {
                replay(inner);
            }
        }

        /**
         * Delivers to one subscriber on one thread at a time, and holds no lock while it
         * delivers: a subscriber may take locks of its own. A thread that finds the subscriber
         * busy leaves the rest to the delivering thread.
         */
        private void replay(InnerProducer<T> inner) {
            synchronized (inner) {
                if (inner.mEmitting) {
                    inner.mMissed = true;
                    return;
                }
                inner.mEmitting = true;
            }
            for (;;) {
                mBuffer.replay(inner);
                synchronized (inner) {
                    if (!inner.mMissed) {
                        inner.mEmitting = false;
                        return;
                    }
                    inner.mMissed = false;
                }
            }
        }
    }

    /**
     * One subscriber and the position in the buffer it has reached.
     */
    public static final class InnerProducer<T> {

        final Subscriber<? super T> mChild;
        /**
         * Index of the last node delivered. Nodes are found by index, not by reference, because
         * the buffer may unlink the node a subscriber has reached.
         */
        long mIndex;
        boolean mDone;
        boolean mEmitting;
        boolean mMissed;

        InnerProducer(Subscriber<? super T> child) {
            mChild = child;
        }

        public boolean isUnsubscribed() {
            return mChild.isUnsubscribed();
        }
    }

    /**
     * Storage of the replayed values.
     */
    public interface ReplayBuffer<T> {
        void next(T value);

        void error(Throwable e);

        void complete();

        /**
         * Deliver to the subscriber everything it has not received yet.
         */
        void replay(InnerProducer<T> output);
    }


    //############################################################
    //## Bounded buffer
    //############################################################

    /**
     * Entry of the linked buffer. The next entry is the referenced one.
     */
    public static final class Node extends AtomicReference<Node> {
        private static final long serialVersionUID = 1L;

        public final Object value;
        public final long index;

        public Node(Object value, long index) {
            this.value = value;
            this.index = index;
        }
    }

    /**
     * Linked list of values. {@link #get()} is the head, an empty node in front of the first
     * value, and {@link #tail} the last value. A subclass drops values in {@link #truncate()},
     * which runs after each added value.
     */
    public static class BoundedReplayBuffer<T> extends AtomicReference<Node> implements ReplayBuffer<T> {
        private static final long serialVersionUID = 1L;

        private static final Object COMPLETED = new Object();

        protected Node tail;
        protected int size;
        protected long index;

        public BoundedReplayBuffer() {
            Node n = new Node(null, 0);
            tail = n;
            set(n);
        }

        protected final void addLast(Node n) {
            tail.set(n);
            tail = n;
            size++;
        }

        /**
         * Remove the first value: its node becomes the new head.
         */
        protected final void removeFirst() {
            Node head = get();
            Node next = head.get();
            if (next == null) {
                throw new IllegalStateException("Empty list!");
            }
            size--;
            set(next);
        }

        @Override
        public final void next(T value) {
            addLast(new Node(value, ++index));
            truncate();
        }

        @Override
        public final void error(Throwable e) {
            addLast(new Node(new ErrorValue(e), ++index));
        }

        @Override
        public final void complete() {
            addLast(new Node(COMPLETED, ++index));
        }

        @Override
        @SuppressWarnings("unchecked")
        public final void replay(InnerProducer<T> output) {
            Node node = get();

            Node next;
            while (!output.mDone && (next = node.get()) != null) {
                if (output.isUnsubscribed()) {
                    return;
                }
                node = next;
                if (next.index <= output.mIndex) {
                    continue;
                }
                output.mIndex = next.index;
                Object value = next.value;
                if (value == COMPLETED) {
                    output.mDone = true;
                    output.mChild.onCompleted();
                } else if (value instanceof ErrorValue) {
                    output.mDone = true;
                    output.mChild.onError(((ErrorValue) value).mError);
                } else {
                    output.mChild.onNext((T) value);
                }
            }
        }

        /**
         * Drop the values that need not be replayed; called after each added value.
         */
        protected void truncate() {

        }
    }

    private static final class ErrorValue {
        final Throwable mError;

        ErrorValue(Throwable error) {
            mError = error;
        }
    }
}
