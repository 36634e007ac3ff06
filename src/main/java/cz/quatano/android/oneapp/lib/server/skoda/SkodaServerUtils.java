package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.android.gms.tagmanager.TagManager;

import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.fragment.SkodaServerLoginErrorResolverFragment;
import cz.quatano.android.oneapp.lib.server.AuthorizationManager;
import cz.quatano.android.oneapp.lib.server.ServerUtils;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.AccessTokenPayload;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthServiceClient;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.OAuthTokens;
import cz.quatano.android.oneapp.lib.server.skoda.sso.oauth.SsoOauthRequest;
import cz.quatano.android.oneapp.lib.utils.StorageUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

/**
 * Shared authentication plumbing for the IAS clients: the request interceptor, silent token
 * refresh, the single shared login flow and the cached sDrive agent id.
 */
public final class SkodaServerUtils {

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_AUTHORIZATION_OAUTH = "Authorization-oAuth";
	private static final String HEADER_AGENT_ID = "agentId";

    public static final String SP_S_DRIVE = "sDrive";
	private static final String SP_LAST_S_DRIVE_USER = "lastSDriveUser";

	private static SkodaAuthorizationInterceptor sAuthorizationInterceptor;
    private static String sSDrive;

    // is set while the login (silent token reload or login page) is in progress
    private static ConnectableObservable<Boolean> sLoginObservable;
    /**
     * Guards sLoginObservable. It is held both when a login starts and when it is cleared after
     * the result.
     */
    private static final Object sLock = new Object();

    private SkodaServerUtils() {
    }

    /**
     * business logic for Skoda IAS server
     *
     * @param responseResolver converts the call result to an Observable; if it returns null
     *      and the server responded with 401, login is shown and the call repeated
     * @return Observable with the resolved result, emitting null on error
     */
    @NonNull
    public static <A, R> Observable<R> callSkodaSsoApi(
            boolean forceLogin, Call<A> call,
            @Nullable ServerUtils.Resolver<Throwable, R> errorResolver,
            @NonNull ServerUtils.Resolver<Result<A>, R> responseResolver) {
        // Without API authorization no request is made, and the Observable emits null at once.
        if (App.getInstance().getAuthorizationManager().isApiAuthorized()) {
            return ServerUtils.callApi(forceLogin,
                    call, errorResolver,
                    (flag, result) -> {
                        // A non-null result from the resolver is final; only a null result is
                        // checked for 401.
                        Observable<R> observableResult = responseResolver.call(flag, result);
                        if (observableResult != null) {
                            return observableResult;
                        } else if (result.response().code() == 401) {
                            if (!forceLogin) {
                                // A Retrofit Call runs only once, so the repeat uses call.clone().
                                // The retry passes forceLogin true, so it does not show login again.
                                return
                                    showLogin().flatMap(success -> ServerUtils.resolveCallRepeat(success, () ->
                                        callSkodaSsoApi(true, call.clone(), errorResolver, responseResolver)));
                            } else {    // recursion would end in infinite loop
                                return Observable.just(null);
                            }
                        }
                        // Any other unresolved status emits null rather than an error.
                        return Observable.just(null);
                    });
        } else {
            return Observable.just(null);
        }
    }

    /**
     * may display the login page
     *
     * if already called, the same Observable is returned
     * (so only one call to login screen is possible at one time)
     */
    public static Observable<Boolean> showLogin() {
        // Callers arriving during a login get the same shared Observable, so at most one token
        // refresh or login page runs at a time.
        synchronized (sLock) {
            if (sLoginObservable == null) {
                // The create block is started on the main thread through ThreadUtils, and results
                // are observed on the io scheduler. sLoginObservable is cleared on the first
                // emitted value, before subscribers receive it, so the next showLogin starts a
                // fresh login.
                sLoginObservable =
                    Observable.<Boolean>create(subscriber ->
                            reloadTokenSilently().subscribe(success -> {
                                // A successful silent refresh skips the login page entirely.
                                if (success) {
                                    subscriber.onNext(true);
                                    subscriber.onCompleted();
                                } else {
                                    new SkodaServerLoginErrorResolverFragment().show(null, "", subscriber);
                                }
                            }))
                        .subscribeOn(Schedulers.from(runnable -> ThreadUtils.runOnMainThread(runnable, null)))
                        .observeOn(Schedulers.io())
                        .doOnNext(next -> {synchronized (sLock) {sLoginObservable = null;}})
                        .publish();
                // subscribe() to start the emission chain when connect() is called
                // (first subscribe() call here; anyone other can subscribe() later)
                sLoginObservable.subscribe();
                // start the emission chain
                sLoginObservable.connect();
            }
            return sLoginObservable;
        }
    }

	/**
	 * Lazily created single instance, shared by every client built with it.
	 */
	public static Interceptor getAuthorizationInterceptor() {
        if (sAuthorizationInterceptor == null) {
            sAuthorizationInterceptor = new SkodaAuthorizationInterceptor();
        }
		return sAuthorizationInterceptor;
	}

	private static class SkodaAuthorizationInterceptor implements Interceptor {
		@Override
		public okhttp3.Response intercept(Chain chain) throws IOException {
			// The tokens are read on each request, so new tokens apply to the next call without
			// rebuilding the clients.
			AuthorizationManager authorization = App.getInstance().getAuthorizationManager();
			Request.Builder request = chain.request().newBuilder();
			String apiToken = authorization.getApiToken();
            if (apiToken != null) {
				// With token "abc" and no refresh token the header is "Authorization: B2CToken
				// oneapp:abc". With a refresh token it is "Authorization-oAuth: abc". With no API
				// token the request goes out with neither header.
				if (authorization.getRefreshToken() == null) {
					// Old token
					request.addHeader(HEADER_AUTHORIZATION, String.format("B2CToken oneapp:%s", apiToken));
				} else {
					// New OAuth token
					request.addHeader(HEADER_AUTHORIZATION_OAUTH, apiToken);
				}
			}
			// The first time, or while a user association is pending, this may block on server
			// calls, on the thread executing the request.
			String sDrive = getSDrive();
			if (sDrive != null) {
				request.addHeader(HEADER_AGENT_ID, sDrive);
			}
            return chain.proceed(request.build());
        }
	}

    /**
     * @return emits true if the tokens were refreshed for the same user, false otherwise
     */
    public static Observable<Boolean> reloadTokenSilently() {
        return
            Observable.<Boolean>create(subscriber -> {                                          // no Snackbar or any UI because we want silent relogin
                final AuthorizationManager authorizationManager = App.getInstance().getAuthorizationManager();
                // Without a refresh token nothing is sent, and false is emitted.
                if (TextUtils.isEmpty(authorizationManager.getRefreshToken())) {
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                } else {
                    final Call<OAuthTokens> callRefreshedTokens =
                            OAuthServiceClient.getInstance().getRefreshedTokens("refresh_token", authorizationManager.getRefreshToken());
                    try {
                        Response<OAuthTokens> response = callRefreshedTokens.execute();
                        if (response.isSuccessful()) {
                            OAuthTokens oAuthTokens = response.body();

                            if (oAuthTokens != null && oAuthTokens.mAccessToken != null) {
                                AccessTokenPayload payload =
                                        SsoOauthRequest.parseToken(oAuthTokens.mAccessToken, AccessTokenPayload.class);
                                if (payload != null) {
                                    oAuthTokens.mUserId = payload.getUserId();

                                    // Tokens are stored only when the refreshed token belongs to
                                    // the signed-in user. A token for another user leaves the
                                    // stored tokens untouched and emits false.
                                    if (oAuthTokens.mUserId != null && oAuthTokens.mUserId.equals(authorizationManager.getUserGuid())) {
                                        authorizationManager.setApiToken(oAuthTokens.mAccessToken);
                                        authorizationManager.setRefreshToken(oAuthTokens.mRefreshToken);
                                        subscriber.onNext(true);
                                        subscriber.onCompleted();
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, network errors included, ends in the single false emission
                        // below rather than in onError.
                        e.printStackTrace();
                    }
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                }})
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io());
    }

	/**
     * Call only on worker thread.
     *
     * @return the sDrive agent id, or null if not available
     */
	@Nullable
    @WorkerThread
	public static String getSDrive() {
        // Serializes loading and association, so concurrent requests do not start duplicate server
        // calls.
        synchronized (SP_S_DRIVE) {
            if (sSDrive == null) {
                String storedSDrive = StorageUtils.getString(SP_S_DRIVE, null);  // available on repeated call after the server call
                if (storedSDrive == null) {
                    // this triggers a new server call
                    storedSDrive = new SDriveServerClient().getAgentIdMobile();
                }
                // A null result is not cached, so the next call tries again.
                sSDrive = storedSDrive;
                // The data layer push happens only when the value is loaded, not on cached reads.
                if (sSDrive != null) {
                    TagManager.getInstance(App.getInstance().getApplicationContext())
                            .getDataLayer().push("user.AgentID", sSDrive);
                }
            }
            if (sSDrive != null) {
                final String lastUserId = App.getInstance().getAuthorizationManager().getUserGuid();
                final String lastSavedUserId = StorageUtils.getString(SP_LAST_S_DRIVE_USER, null);
                // A signed-out user (null id) skips association. A failed post leaves the saved
                // user unchanged, so every later call retries it.
                if (lastUserId != null && !lastUserId.equals(lastSavedUserId)) {
                    // associate the sDrive with the current user and remember it on success
                    if (new SDriveErServerClient().postNewAssociation(sSDrive)) {
                        StorageUtils.saveString(SP_LAST_S_DRIVE_USER, lastUserId);
                    }
                }
            }
            return sSDrive;
        }
	}

}
