package cz.quatano.android.oneapp.lib.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.ActivityWatcher;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.fragment.ServerErrorResolver;
import cz.quatano.android.oneapp.lib.fragment.app.AppServerErrorFragment;
import cz.quatano.android.oneapp.lib.fragment.car.CarServerErrorFragment;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public final class ServerUtils {
    private ServerUtils() {
    }

    /**
     * Returning null from call means no custom handling, and ServerUtils falls back to its default
     * handling.
     */
    public interface Resolver<P, R> extends Func2<Boolean, P, Observable<R>> {
        @Nullable
        Observable<R> call(Boolean silent, P arg);

    }

    private static ConnectivityManager sConnectivityManager;
    private static final Object sLock = new Object();
    private static ConnectableObservable<Boolean> sOfflineErrorObservable, sUnknownErrorObservable;

    public static final String JSON_CONTENT_TYPE = "application/json";

    /**
     * Looked up from the application context and cached in a static field for later calls.
     */
    public static ConnectivityManager getConnectivityManager(@NonNull Context context) {
        if (sConnectivityManager == null) {
            sConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return sConnectivityManager;
    }

    public static boolean isConnected(@NonNull Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        } else {
            Timber.e("Empty ConnectivityManager service");
        }
        return isConnected;
    }

    /**
     * Also counts a connection that is still being set up. resolveThrowable uses this, so the
     * offline branch is taken only when no network is even connecting.
     */
    private static boolean isConnectedOrConnecting(@NonNull Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isConnected = true;
            }
        } else {
            Timber.e("Empty ConnectivityManager service");
        }
        return isConnected;
    }

    /**
     * Show modal error dialog through out the SDP
     *
     * @param title    optional title
     * @param errorMsg error messsage to show
     * @return observable to listen for user action. Only one callback is fired.
     */
    public static Observable<Boolean> showErrorDialog(@Nullable String title, @NonNull String errorMsg) {
        ServerErrorResolver resolver;
        // The fragment follows the current ActivityWatcher mode. APP gets AppServerErrorFragment,
        // and every other mode gets CarServerErrorFragment.
        if (App.getInstance().getActivityWatcher().getMode() ==
                ActivityWatcher.ApplicationMode.APP) {
            resolver = new AppServerErrorFragment();
        } else {
            resolver = new CarServerErrorFragment();
        }
        // The dialog is shown on the main thread, and answers are delivered on the io scheduler.
        // After one minute without an answer, the timeout error hides the dialog and emits false.
        // Completion also hides it and emits false.
        return Observable.<Boolean>create(s -> resolver.show(title, errorMsg, s)
        ).subscribeOn(Schedulers.from(r -> ThreadUtils.runOnMainThread(r, null)))
                .observeOn(Schedulers.io())
                .timeout(1, TimeUnit.MINUTES)
                .flatMap(Observable::just, e -> {
                    resolver.hide();
                    return Observable.just(false);
                }, () -> {
                    resolver.hide();
                    return Observable.just(false);
                });
    }

    /**
     * Answer for {@link cz.quatano.android.oneapp.addonlib.tools.exception.HttpError}.
     * No dialog is shown, the answer is always false.
     *
     * @return observable with the answer
     */
    public static Observable<Boolean> showUnknownErrorDialog() {
        // Always answers false, so resolveCallRepeat never repeats after an HttpError and the
        // caller gets null.
        return Observable.just(false);
    }

    /**
     * Answer for {@link cz.quatano.android.oneapp.addonlib.tools.exception.ConnectionError}.
     * No dialog is shown, the answer is always false.
     *
     * @return observable with the answer
     */
    public static Observable<Boolean> showOfflineErrorDialog() {
        // Always answers false, so a connection error ends in null and is never retried.
        return Observable.just(false);
    }

    /**
     * Wrap specified {@link Call} in RxJava {@link Observable}.
     * Handle {@link cz.quatano.android.oneapp.addonlib.tools.exception.HttpError} and
     * {@link cz.quatano.android.oneapp.addonlib.tools.exception.ConnectionError} with
     * the given resolvers or the error dialog answer and allow repeating of the wrapped call.
     * Emits null when there is no connection.
     *
     * @param silent if call is silent
     * @return wrapped networking Observable
     */
    @NonNull
    public static <A, R> Observable<R> callApi(final boolean silent,
                                               Call<A> call,
                                               @Nullable Resolver<Throwable, R> throwableResolver,
                                               @NonNull Resolver<Result<A>, R> httpResolver) {
        // Connectivity is checked once, when callApi is invoked, not at subscription. With no
        // connection the call is never executed and a single null is emitted.
        if (isConnected(App.getInstance())) {
            return Observable.<Result<A>>create(s -> {
                try {
                    // Any exception from execute is wrapped in Result.error, so network failures
                    // reach resolveThrowable instead of the subscriber's onError.
                    s.onNext(Result.response(call.execute()));
                } catch (Throwable e) {
                    s.onNext(Result.error(e));
                }
                s.onCompleted();
            }).subscribeOn(Schedulers.io())
                    .flatMap(result ->
                            result.isError() ?
                                    resolveThrowable(silent, result.error(), throwableResolver,
                                            () -> callApi(silent, call.clone(), throwableResolver, httpResolver)
                                    )
                                    : resolveHttp(silent, result, httpResolver, () -> callApi(silent,
                                    call.clone(), throwableResolver, httpResolver))
                    );
        }
        return Observable.just(null);
    }

    /**
     * Resolves {@link Throwable} occurred during networking
     *
     * @param silent           given silent flag
     * @param resolver         Resolver to use. Overrides ConnectionError and HttpError handling
     * @param repeatCallFactor factory to create observable, that can be invoked again after unsuccessful user action
     * @return Observable for given Throwable object
     */
    public static <R> Observable<R> resolveThrowable(boolean silent, Throwable throwable, @Nullable Resolver<Throwable, R> resolver,
                                                     Func0<Observable<R>> repeatCallFactor) {
        Observable<R> observable;
        // A custom resolver takes priority. If it returns null, the silent flag and connectivity
        // decide the default: silent calls emit null without any dialog.
        if (resolver != null && (observable = resolver.call(silent, throwable)) != null) {
            return observable;
        } else if (silent) {
            return Observable.just(null);
        } else if (!isConnectedOrConnecting(App.getInstance())) {
            return showOfflineErrorDialog().flatMap(answer -> resolveCallRepeat(answer, repeatCallFactor));
        } else {
            return showUnknownErrorDialog().flatMap(answer -> resolveCallRepeat(answer, repeatCallFactor));
        }
    }

    /**
     * Resolves {@link Result} for provided {@link Call}.
     *
     * @param silent           given silent flag
     * @param result           {@link Result} for Observable once returned
     * @param resolver         Resolver to use. If it returns null, default handling is used.
     * @param repeatCallFactor factory to create observable, that can be invoked again after unsuccessful user action
     * @return Observable for given Result object
     */
    public static <A, R> Observable<R> resolveHttp(boolean silent,
                                                   Result<A> result, @NonNull Resolver<Result<A>, R> resolver,
                                                   Func0<Observable<R>> repeatCallFactor) {
        // Called for every response, including non-2xx statuses, because Result.response wraps any
        // Response. The resolver must return non-null to deliver a success value.
        Observable<R> observable = resolver.call(silent, result);
        if (observable != null) {
            return observable;
        } else if (silent) {
            return Observable.just(null);
        } else {
            return showUnknownErrorDialog()
                    .flatMap(answer -> resolveCallRepeat(answer, repeatCallFactor));
        }
    }

    /**
     * Repeats the call when the user asked for it, otherwise emits null.
     */
    @NonNull
    public static <R> Observable<R> resolveCallRepeat(boolean repeat, Func0<Observable<R>> observer) {
        // On true the factory builds a fresh call. On false a single null is emitted.
        if (repeat) {
            return observer.call();
        } else {
            return Observable.just(null);
        }
    }
}
