/*
 * Runs one PlayFab request with shared checks, retries and error mapping. Subclasses supply the
 * request, the conversion of a successful result, and an optional mapping of specific error codes.
 * call checks connectivity, authorization and, if required, the enabled state, then sends the
 * request. On error it may log in again and retry recursively on the same instance. Each instance
 * counts its own attempts.
 */
package cz.quatano.android.oneapp.game.server;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.playfab.PlayFabErrors;

import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;

public abstract class ServerCall<Response, Result>
{
    /**
     * Counts attempts per instance: the first and second errors retry, and the third error yields
     * the common error result, so there are at most three requests.
     */
    private static final int MAX_RETRIES = 3;

    private int mCallCount = 0;

    // Set while a login started from onError runs on this thread, so a failing login does not start another.
    private static final ThreadLocal<Boolean> sInLogin = new ThreadLocal<>();

    public GameResponse<Result> call(final boolean requireEnabled)
    {
        // The count is never reset, so an instance serves one logical request.
        mCallCount++;

        if (preCallCheck(requireEnabled))
        {
            final PlayFabErrors.PlayFabResult<Response> result = callPlayFab();
            if (result != null)
            {
                if (result.Result != null)
                {
                    return onPlayFabSuccess(result.Result);
                }
                else
                {
                    if (result.Error != null)
                    {
                        return onError(result.Error, requireEnabled);
                    }
                }
            }
            else
            {
                // A null PlayFab result is treated as an error without a code, which leads to a
                // guarded login and a retry.
                return onError(new PlayFabErrors.PlayFabError(), requireEnabled);
            }
        }

        // Reached when the preconditions fail or the result has neither a value nor an error.
        return createCommonErrorResult(requireEnabled);
    }

    /**
     * The checks run in the same order as in ServerUtils.createCommonErrorResult, so a failure
     * maps to the matching error.
     */
    protected boolean preCallCheck(final boolean requireEnabled) {
        return ServerUtils.checkConnectivity()
                && ServerUtils.checkUserAuthorized()
                && (!requireEnabled || ServerUtils.checkGameEnabled());
    }

    @Nullable
    protected abstract PlayFabErrors.PlayFabResult<Response> callPlayFab();

    @NonNull
    protected abstract GameResponse<Result> onPlayFabSuccess(final Response result);

    protected GameResponse<Result> createCommonErrorResult(final boolean requireEnabled)
    {
        return ServerUtils.createCommonErrorResult(requireEnabled);
    }

    protected GameResponse<Result> onError(final PlayFabErrors.PlayFabError error, final boolean requireEnabled)
    {
        if (mCallCount < MAX_RETRIES)
        {
            if (error.pfErrorCode != null)
            {
                // A non-null answer from the subclass ends the call with no login and no retry;
                // for example, login maps AccountNotFound to an unsuccessful LoginData.
                GameResponse<Result> result = onPlayFabError(error.pfErrorCode);
                if (result != null)
                {
                    return result;
                }

                // Only these token errors log in again before the retry; any other coded error
                // retries as it is. The login's own result is not checked.
                switch (error.pfErrorCode)
                {
                    case ExpiredAuthToken:
                    case AuthTokenExpired:
                    case AuthTokenDoesNotExist:
                    case InvalidAuthToken:
                        ServerUtils.login(!requireEnabled);
                        break;
                }
            }
            else if (sInLogin.get() == null)
            {
                // The flag is per thread and always removed in finally, so it covers only this
                // nested login.
                sInLogin.set(Boolean.TRUE);
                try
                {
                    ServerUtils.login(!requireEnabled);
                }
                finally
                {
                    sInLogin.remove();
                }
            }

            // The retry goes through call again, which increments the count and repeats the
            // precondition checks.
            return call(requireEnabled);
        }

        return createCommonErrorResult(requireEnabled);
    }

    @Nullable
    protected abstract GameResponse<Result> onPlayFabError(final PlayFabErrors.PlayFabErrorCode error);
}
