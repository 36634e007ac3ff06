package cz.quatano.android.oneapp.addon.acceleration.util;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Rx helpers of the addon.
 */
public final class RxUtil {

    private RxUtil() {
    }

    /**
     * Observable that emits the value of the callable once per subscription, or its exception as
     * an error.
     */
    public static <T> Observable<T> makeObservable(final Callable<T> func) {
        return Observable.fromCallable(func);
    }
}
