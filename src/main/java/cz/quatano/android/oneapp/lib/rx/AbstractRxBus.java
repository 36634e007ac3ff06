/*
 * Turns a connectable observable into a push-style bus: init builds and connects the subclass's
 * observable, whose source is this bus, so call captures the upstream subscriber and notify pushes
 * values through it to listeners added via subscribe. unsubscribe only clears a flag.
 */
package cz.quatano.android.oneapp.lib.rx;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;

/**
 * Base of all specific Rx buses.
 */
public abstract class AbstractRxBus<D> implements Observable.OnSubscribe<D>, Subscription {

    /**
     * Set only by call; while it is still null, notify drops data.
     */
    @Nullable
    private Subscriber<? super D> mSubscriber;

    private boolean mSubscribed;

    private D mLastData;

    protected Observable<D> mObservable;

    public AbstractRxBus() {
        init();
    }

    protected void init() {
        // Build an observable, subscribe and connect.
        mSubscribed = false;
        ConnectableObservable<D> connectableObservable = createObservable();
        connectableObservable.subscribe();
        // Connecting subscribes upstream, which runs call and stores the subscriber that notify
        // relies on.
        connectableObservable.connect();
        mObservable = connectableObservable;
    }

    protected abstract ConnectableObservable<D> createObservable();

    @Override
    public void call(Subscriber<? super D> subscriber) {
        subscriber.add(this);
        mSubscribed = true;
        mSubscriber = subscriber;
    }

    public Subscription subscribe(@NonNull Action1<? super D> action) {
        return mObservable.subscribe(action);
    }

    public Subscription subscribe(Func1<? super D, Boolean> filterFunction, @NonNull Action1<? super D> action) {
        return mObservable.filter(filterFunction).subscribe(action);
    }

    public void notify(D data) {
        if (mSubscriber == null || mSubscriber.isUnsubscribed()) return;

        mSubscriber.onNext(data);
        // Recorded only after a value was emitted, so getLastData stays null until something is
        // delivered.
        mLastData = data;
    }

    public D getLastData() {
        return mLastData;
    }

    @Override
    public void unsubscribe() {
        mSubscribed = false;
    }

    @Override
    public boolean isUnsubscribed() {
        return !mSubscribed;
    }
}
