/*
 * Static helpers for the PlayFab game backend. They hold the title configuration and the
 * precondition checks used by ServerCall, map failed checks to a GameResponse error, and perform a
 * custom-ID login. The login passes the profile name and avatar to the game client, and a shared
 * Gson instance is created lazily.
 */
package cz.quatano.android.oneapp.game.server;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.playfab.PlayFabSettings;

import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;
import cz.quatano.android.oneapp.game.GameClientImpl;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;

public final class ServerUtils
{
    public static final String PLAY_FAB_TITLE_ID = "YOUR_PLAYFAB_TITLE_ID";

    public static final String ACHIEVEMENTS_KEY = "achievements";
    public static final String LEADERBOARD_STATISTIC = "points";

    /**
     * Created on the first getGson call and reused afterwards.
     */
    private static Gson sGson;

    private ServerUtils()
    {
        // no instances
    }

    /**
     * This must run before any request, since PlayFab reads the title ID from its global settings.
     */
    public static void setupPlayFab()
    {
        PlayFabSettings.TitleId = PLAY_FAB_TITLE_ID;
    }

    public static boolean checkUserAuthorized()
    {
        return App.getInstance().getAuthorizationManager().isFullyAuthorized();
    }

    public static boolean checkGameEnabled()
    {
        return GameClientImpl.getInstance().isEnabled();
    }

    public static boolean checkConnectivity()
    {
        return WhateverUtils.isConnected(Application.getInstance());
    }

    /**
     * Rechecks each condition in order, and the first failure decides the error. For example,
     * online and authorized but with the game disabled and requireEnabled true gives NOT_ENABLED.
     * If every check passes, the error is UNKNOWN.
     */
    public static <D> GameResponse<D>  createCommonErrorResult(final boolean requireEnabled)
    {
        if (!checkConnectivity())
        {
            return new GameResponse<>(GameResponse.Error.NETWORK);
        }

        if (!checkUserAuthorized())
        {
            return new GameResponse<>(GameResponse.Error.SKODA_LOGIN);
        }

        if (requireEnabled && !checkGameEnabled())
        {
            return new GameResponse<>(GameResponse.Error.NOT_ENABLED);
        }

        return new GameResponse<>(GameResponse.Error.UNKNOWN);
    }

    public static GameResponse<LoginData> login(final boolean registerIfNotExists) {
        // call receives !registerIfNotExists: a login that may create the account does not need
        // the game enabled, while a plain login does.
        return new ServerCall<PlayFabClientModels.LoginResult, LoginData>() {
            @Override
            protected PlayFabErrors.PlayFabResult<PlayFabClientModels.LoginResult> callPlayFab() {
                PlayFabClientModels.LoginWithCustomIDRequest request = new PlayFabClientModels.LoginWithCustomIDRequest();
                request.CreateAccount = registerIfNotExists;
                // The user's GUID from the app's authorization manager is the PlayFab custom ID,
                // so the same user always maps to the same account.
                request.CustomId = App.getInstance().getAuthorizationManager().getUserGuid();
                request.TitleId = ServerUtils.PLAY_FAB_TITLE_ID;
                // The player profile is requested with the login, so the name and avatar arrive
                // without a second call.
                request.InfoRequestParameters = new PlayFabClientModels.GetPlayerCombinedInfoRequestParams();
                request.InfoRequestParameters.GetPlayerProfile = true;
                request.InfoRequestParameters.ProfileConstraints = new PlayFabClientModels.PlayerProfileViewConstraints();
                request.InfoRequestParameters.ProfileConstraints.ShowAvatarUrl = true;
                request.InfoRequestParameters.ProfileConstraints.ShowDisplayName = true;
                return PlayFabClientAPI.LoginWithCustomID(request);
            }

            @NonNull
            @Override
            protected GameResponse<LoginData> onPlayFabSuccess(final PlayFabClientModels.LoginResult result) {
                final LoginData data = new LoginData(true);
                
                if (result.InfoResultPayload != null)
                {
                    final PlayFabClientModels.GetPlayerCombinedInfoResultPayload infoResultPayload = result.InfoResultPayload;
                    if (infoResultPayload.PlayerProfile != null)
                    {
                        data.mName = infoResultPayload.PlayerProfile.DisplayName;
                        data.mAvatar = infoResultPayload.PlayerProfile.AvatarUrl;
                    }
                }

                // The game client is updated before the response returns, so its state already
                // holds the new name and avatar.
                GameClientImpl.getInstance().updateLoginData(data);
                return new GameResponse<>(data);
            }

            @Override
            protected GameResponse<LoginData> onPlayFabError(final PlayFabErrors.PlayFabErrorCode error) {
                switch (error) {
                    // A missing account is a normal unsuccessful login, so it is returned as
                    // LoginData(false) with no retry. Any other code returns null and uses
                    // ServerCall's default handling.
                    case AccountNotFound:
                        return new GameResponse<>(new LoginData(false));
                }
                return null;
            }
        }.call(!registerIfNotExists);
    }

    public static Gson getGson() {
        if (sGson == null) {
            sGson = new GsonBuilder().create();
        }
        return sGson;
    }
}
