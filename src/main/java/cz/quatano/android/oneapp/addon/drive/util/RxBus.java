package cz.quatano.android.oneapp.addon.drive.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.observables.ConnectableObservable;

/**
 * Simple RxBus implementation using RxJava.
 */

public class RxBus implements Observable.OnSubscribe<Object>, Subscription {

    @Nullable
    private Subscriber<Object> mSubscriber;
    private boolean mSubscribed = false;
    private final Observable<Object> mObservable;

    public RxBus() {
        // Subscribing and connecting at once runs call() immediately, so mSubscriber is set before
        // the first notify.
        ConnectableObservable<Object> observable = createObservable();
        observable.subscribe();
        observable.connect();
        mObservable = observable;
    }

    /**
     * Create observable with replay
     *
     * @return the new instance of replaying observable
     */
    private ConnectableObservable<Object> createObservable() {
        return Observable.create(this)
                         .observeOn(AndroidSchedulers.mainThread())
                         .replay(1);
    }

    /**
     * The {@link Observable} logic starts here
     *
     * @param subscriber current incoming subscriber
     */
    @Override
    public void call(Subscriber<Object> subscriber) {
        // Registering this bus with the subscriber makes its unsubscription clear mSubscribed.
        subscriber.add(this);
        mSubscribed = true;
        mSubscriber = subscriber;
    }

    /**
     * Register listener to receive events
     *
     * @param eventListener listener to receive
     *
     * @return the subscription instance
     */
    public Subscription subscribe(@NonNull Action1<Object> eventListener) {
        // Listeners share the single connected upstream rather than triggering call() again.
        return mObservable.subscribe(eventListener);
    }

    /**
     * Post object to event listeners
     *
     * @param data to post
     */
    public void notify(Object data) {
        // Data posted while no live subscriber exists is dropped.
        if (mSubscriber != null && !mSubscriber.isUnsubscribed()) {
            mSubscriber.onNext(data);
        }
    }

    /**
     * @see Subscription#unsubscribe()
     */
    @Override
    public void unsubscribe() {
        mSubscribed = false;
    }

    /**
     * @see Subscription#isUnsubscribed()
     */
    @Override
    public boolean isUnsubscribed() {
        return !mSubscribed;
    }

    public static class CarChange {
        public String mVin;
        public String mCarName;

        public CarChange(String vin, String carName) {
            mVin = vin;
            mCarName = carName;
        }
    }
}
