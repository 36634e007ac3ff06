/*
 * Keeps the signed-in player's game state (enabled flag, display name, avatar, achievements, own
 * leaderboard row and leaderboard pages) in memory and in a private preferences file, and syncs it
 * with PlayFab. Each setCache* setter updates memory, persists and notifies game listeners only
 * when the value really changes, so the server call wrappers can call them freely after a
 * successful response. Points are the sum of earned achievement points plus points derived from
 * the total ride distance, recomputed and uploaded when achievements change or the distance
 * query's result moves to a new whole point. Turning the game setting off wipes the caches and
 * stops watching ride data; turning it on starts watching and pushes a fresh points value.
 */
package cz.quatano.android.oneapp.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.game.GameClient;
import cz.quatano.android.oneapp.addonlib.game.model.response.EnableGameResult;
import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.addonlib.game.model.response.LeaderboardPageItem;
import cz.quatano.android.oneapp.addonlib.game.model.response.NameChangeResult;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.game.server.LoginData;
import cz.quatano.android.oneapp.game.server.ServerCall;
import cz.quatano.android.oneapp.game.server.ServerUtils;
import cz.quatano.android.oneapp.lib.ActivityWatcher;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.SettingsAddonSyncJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Process-wide singleton; most public operations are synchronized on the instance, and Java
 * monitors are reentrant, so the nested calls between them (for example setUserAchievements into
 * updateUserPoints into getUserAchievements) do not deadlock on the same thread.
 */
public final class GameClientImpl extends GameClient
{
    /**
     * Name of the private SharedPreferences file that backs the four cached values below across
     * restarts.
     */
    private static final String SP_FILE = "game";
    private static final String SP_USERNAME = "username";
    private static final String SP_AVATAR = "avatar";
    /**
     * Stored as Gson JSON of a LeaderboardPageItem; removed rather than written when the cached
     * item becomes null.
     */
    private static final String SP_USER_LEADERBOARD_ITEM = "user_leaderboard_item";
    /**
     * Stored as Gson JSON of the achievement map; a value that fails to parse at startup is
     * treated as no cache.
     */
    private static final String SP_USER_ACHIEVEMENTS = "user_achievements";
    /**
     * Multiplier applied after dividing the distance sum by 1000, so 4000 distance units give 4 ×
     * 0.25 = 1 point.
     */
    private static final double KM_TO_POINTS_CONVERT = 0.25;
    /**
     * Aggregate column used as the query projection, so the ride query returns a single row
     * holding the total of every ride's distance.
     */
    private static final String COLUMN_DISTANCE_SUM = "sum(total_distance)";

    private static GameClientImpl sInstance;

    private final App mApp;
    private final SharedPreferences mPreferences;

    /**
     * Mirror of the app setting; its transitions drive observer registration and cache wiping in
     * setCacheGameEnabled.
     */
    private boolean mCacheGameEnabled;
    private String mCacheUsername;
    private String mCacheAvatar;
    private LeaderboardPageItem mCacheUserLeaderboardItem;
    /**
     * Achievement key to the millisecond time it was recorded (System.currentTimeMillis when added
     * locally); only the key set matters for change detection.
     */
    private HashMap<String, Long> mCacheUserAchievements;
    /**
     * Leaderboard pages keyed by getPageKey(start, size); Hashtable because observers and worker
     * threads can reach it without holding the instance lock.
     */
    private final Hashtable<String, List<LeaderboardPageItem>> mLeaderboardItemsCache = new Hashtable<>();

    /**
     * Runs onChange on its own handler thread so the content query inside it does not block the
     * main thread; registered only while the game is enabled.
     */
    private ContentObserver mDistanceObserver = new ContentObserver(new Handler(ThreadUtils.initHandlerThread(GameClientImpl.class.getName()).getLooper()))
    {
        // Last points value seen from ride distance; starts at 0, so the first change that yields
        // any nonzero distance points triggers an upload.
        private double mDistancePoints = 0;

        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            // Recomputes from the whole distance sum rather than the changed URI, so any ride
            // insert, update or delete is handled the same way.
            Cursor cursor = getDistanceCursor();
            double distancePoints = convertDistanceToPoints(readDistanceCursor(cursor));
            CursorUtils.closeCursor(cursor);
            // Uploads only when the whole-point value moves; e.g. a sum going from 12,500 to
            // 12,900 stays at 3 points (12.5 × 0.25 and 12.9 × 0.25, floored) and makes no server
            // call.
            if (distancePoints != mDistancePoints)
            {
                mDistancePoints = distancePoints;
                updateUserPoints();
            }
        }
    };

    /**
     * Lazily creates the instance from the App singleton; the check is not synchronized, so the
     * first call is expected before concurrent use.
     */
    public static GameClientImpl getInstance()
    {
        if (sInstance == null)
            sInstance = new GameClientImpl(App.getInstance());

        return sInstance;
    }

    private GameClientImpl(App app)
    {
        // Assigned before the rest of setup so that any getInstance call reached during
        // construction returns this object instead of building a second one.
        sInstance = this;

        mApp = app;
        mPreferences = mApp.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);

        ServerUtils.setupPlayFab();

        // Keeps the cached enabled flag in step with the app settings whenever a local
        // settings-change broadcast arrives; the receiver is never unregistered, matching the
        // singleton's lifetime.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                setCacheGameEnabled(mApp.getAuthorizationManager().getAppSettings().isGame());
            }
        }, new IntentFilter("cz.quatano.android.oneapp.SETTINGS_CHANGE"));

        // Runs before the caches are loaded: mCacheGameEnabled starts false, so a false setting is
        // no change and the stored name, avatar and achievements are still loaded below, while a
        // true setting registers the observer and starts a points upload.
        setCacheGameEnabled(mApp.getAuthorizationManager().getAppSettings().isGame());

        // Loaded before the leaderboard item, so the setters' step of patching name and avatar
        // into the cached item does nothing here.
        setCacheUsername(mPreferences.getString(SP_USERNAME, null));
        setCacheAvatar(mPreferences.getString(SP_AVATAR, null));

        {
            String sLeaderboardItem = mPreferences.getString(SP_USER_LEADERBOARD_ITEM, null);
            try
            {
                // A missing key yields null; malformed JSON is caught and also ends as null.
                setCacheUserLeaderboardItem(sLeaderboardItem != null ? ServerUtils.getGson().fromJson(sLeaderboardItem, LeaderboardPageItem.class) : null);
            }
            catch (Exception ignored)
            {
                setCacheUserLeaderboardItem(null);
            }
        }

        {
            String sUserAchievements = mPreferences.getString(SP_USER_ACHIEVEMENTS, null);
            try
            {
                // The TypeToken is needed so Gson builds a HashMap with Long values instead of its
                // default numeric type.
                setCacheUserAchievements(sUserAchievements != null ? ServerUtils.getGson().fromJson(sUserAchievements, new TypeToken<HashMap<String, Long>>(){}.getType()) : null);
            }
            catch (Exception ignored)
            {
                setCacheUserAchievements(null);
            }
        }
    }

    /**
     * Ignores null or failed logins so a failed attempt never erases a known name or avatar.
     */
    public synchronized void updateLoginData(LoginData loginData)
    {
        if (loginData != null && loginData.mSuccess)
        {
            setCacheUsername(loginData.mName);
            setCacheAvatar(loginData.mAvatar);
        }
    }

    /**
     * No-op when the flag is unchanged, which keeps repeated settings broadcasts from
     * re-registering the observer or clearing caches twice.
     */
    private synchronized void setCacheGameEnabled(boolean enabled)
    {
        if (enabled != mCacheGameEnabled)
        {
            mCacheGameEnabled = enabled;

            if (mCacheGameEnabled)
            {
                // Runs on a new thread because updateUserPoints does network and content queries;
                // it will wait for this synchronized method to return before taking the lock.
                new Thread(this::updateUserPoints).start();
                mApp.getContentResolver().registerContentObserver(RideEntry.CONTENT_URI, true, mDistanceObserver);
            }
            else
            {
                // Disabling wipes every cached value, including the persisted copies, so a later
                // enable starts from the server state.
                setCacheUsername(null);
                setCacheAvatar(null);
                setCacheUserLeaderboardItem(null);
                setCacheUserAchievements(null);

                mLeaderboardItemsCache.clear();

                mApp.getContentResolver().unregisterContentObserver(mDistanceObserver);
            }

            notifyGameListeners(listener -> listener.onEnableStateChanged(mCacheGameEnabled));
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so setting null over null does nothing.
     */
    private synchronized void setCacheUsername(String name)
    {
        if (!TextUtils.equals(name, mCacheUsername))
        {
            mCacheUsername = name;
            mPreferences.edit().putString(SP_USERNAME, mCacheUsername).apply();
            notifyGameListeners(listener -> listener.onUserNameChanged(mCacheUsername));

            // Keeps the cached leaderboard row's name in step; a copy is made and passed through
            // setCacheUserLeaderboardItem so it is persisted as well.
            if (mCacheUserLeaderboardItem != null)
            {
                LeaderboardPageItem newUserLeaderboardItem = new LeaderboardPageItem(mCacheUserLeaderboardItem);
                newUserLeaderboardItem.mUsername = name;
                setCacheUserLeaderboardItem(newUserLeaderboardItem);
            }
        }
    }

    /**
     * Same flow as setCacheUsername, applied to the avatar string and the avatar of the cached
     * leaderboard row.
     */
    private synchronized void setCacheAvatar(String avatar)
    {
        if (!TextUtils.equals(avatar, mCacheAvatar))
        {
            mCacheAvatar = avatar;
            mPreferences.edit().putString(SP_AVATAR, mCacheAvatar).apply();
            notifyGameListeners(listener -> listener.onUserAvatarChanged(mCacheAvatar));

            if (mCacheUserLeaderboardItem != null)
            {
                LeaderboardPageItem newUserLeaderboardItem = new LeaderboardPageItem(mCacheUserLeaderboardItem);
                newUserLeaderboardItem.mAvatar = avatar;
                setCacheUserLeaderboardItem(newUserLeaderboardItem);
            }
        }
    }

    @Nullable
    public HashMap<String, Long> getCacheUserAchievements()
    {
        return mCacheUserAchievements;
    }

    /**
     * Treats the value as changed only when nullness differs or the key sets differ; e.g. {A:1}
     * replaced by {A:2} is ignored entirely, so new timestamps alone are neither stored nor
     * reported.
     */
    private synchronized void setCacheUserAchievements(HashMap<String, Long> userAchivements)
    {
        if (!(mCacheUserAchievements == null && userAchivements == null) &&
            !(mCacheUserAchievements != null && userAchivements != null &&
              (mCacheUserAchievements.keySet().containsAll(userAchivements.keySet()) && userAchivements.keySet().containsAll(mCacheUserAchievements.keySet()))))
        {
            // Called before the field is replaced, because the toast compares the incoming keys
            // against the still-current cached keys.
            showAchievementsNotification(userAchivements);
            mCacheUserAchievements = userAchivements;
            if (mCacheUserAchievements != null)
                mPreferences.edit().putString(SP_USER_ACHIEVEMENTS, ServerUtils.getGson().toJson(mCacheUserAchievements)).apply();
            else
                mPreferences.edit().remove(SP_USER_ACHIEVEMENTS).apply();

            notifyGameListeners(listener -> listener.onAchievementsChanged(userAchivements));
        }
    }

    /**
     * Shows a toast summarising newly earned achievements, only while the app is resumed and in
     * APP mode; e.g. old {A}, new {A, B, X} with X unknown to GameAchievement counts only B and
     * shows the single-badge text with B's points.
     */
    private void showAchievementsNotification(HashMap<String, Long> userAchivements)
    {
        if (mApp.isApplicationResumed() && mApp.getActivityWatcher().getMode() == ActivityWatcher.ApplicationMode.APP)
        {
            Set<String> oldAchivements = mCacheUserAchievements != null ? new HashSet<>(mCacheUserAchievements.keySet()) : new HashSet<>();
            Set<String> newAchivements = userAchivements != null ? new HashSet<>(userAchivements.keySet()) : new HashSet<>();
            // Removals alone (new set a subset of old) show nothing.
            if (!oldAchivements.containsAll(newAchivements))
            {
                newAchivements.removeAll(oldAchivements);
                int points = 0;
                int count = 0;
                // Unknown keys are skipped so they add neither to the badge count nor to the
                // points shown.
                for (String key : newAchivements)
                {
                    GameAchievement achievement = GameAchievement.getAchievement(key);
                    if (achievement != null)
                    {
                        ++count;
                        points += achievement.mPoints;
                    }
                }

                if (count > 0)
                {
                    int finalCount = count;
                    int finalPoints = points;

                    // Inflating views and showing a toast needs the main thread, while this method
                    // runs from worker threads; the counts are copied into effectively final
                    // locals for the lambda.
                    ThreadUtils.runOnMainThread(() ->
                    {
                        View layout = LayoutInflater.from(mApp.getApplicationContext()).inflate(R.layout.game_achievement_toast, null);
                        TextView text = layout.findViewById(R.id.text);
                        if (finalCount == 1)
                            text.setText(R.string.game_badge_earned);
                        else
                            text.setText(R.string.game_multiple_badges_earned);

                        TextView pointsText = layout.findViewById(R.id.points);
                        pointsText.setText(DataFormatUtils.formatDoubleZeroDecimal(finalPoints));

                        Toast toast = new Toast(mApp.getApplicationContext());
                        toast.setView(layout);
                        toast.setDuration(Toast.LENGTH_SHORT);

                        toast.show();
                    }, null);
                }
            }
        }
    }

    @Nullable
    public LeaderboardPageItem getCacheUserLeaderboardItem()
    {
        return mCacheUserLeaderboardItem;
    }

    /**
     * Listeners hear onPointsChanged only when points differ or nullness changes (null is reported
     * as 0 points), but the new item is always stored and persisted so name or avatar edits are
     * kept.
     */
    private synchronized void setCacheUserLeaderboardItem(LeaderboardPageItem userPageItem)
    {
        if (!(mCacheUserLeaderboardItem == null && userPageItem == null) &&
            !(mCacheUserLeaderboardItem != null && userPageItem != null && mCacheUserLeaderboardItem.mPoints == userPageItem.mPoints))
        {
            notifyGameListeners(listener -> listener.onPointsChanged(userPageItem != null ? userPageItem.mPoints : 0));
        }

        mCacheUserLeaderboardItem = userPageItem;
        if (mCacheUserLeaderboardItem != null)
            mPreferences.edit().putString(SP_USER_LEADERBOARD_ITEM, ServerUtils.getGson().toJson(mCacheUserLeaderboardItem)).apply();
        else
            mPreferences.edit().remove(SP_USER_LEADERBOARD_ITEM).apply();
    }

    /**
     * Returns a page only for the exact start and count used when it was fetched; e.g. a page
     * loaded with (0, 20) is not found by (0, 10).
     */
    @Nullable
    public List<LeaderboardPageItem> getCacheLeaderboardPage(int startPosition, int count)
    {
        return mLeaderboardItemsCache.get(getPageKey(startPosition, count));
    }

    /**
     * Returns the current cached value at once; the background sync can change the setting later,
     * and that reaches this class through the settings-change receiver.
     */
    @Override
    public boolean isEnabled()
    {
        // Sync current remote setting. After some time, the state should be change if it was change remotely
        new Thread(() ->
        {
            new SettingsAddonSyncJob().synchronize(Application.getInstance(), true);
        }).start();

        return mCacheGameEnabled;
    }

    /**
     * Only flips the app setting and tags the event; caches are cleared in setCacheGameEnabled
     * when the receiver sees the setting turned off.
     */
    @Override
    public void disableGame()
    {
        if (mCacheGameEnabled)
        {
            mApp.getAuthorizationManager().getAppSettings().setGame(false);
            CtaNames.tagCta(mApp.getApplicationContext(), "game", "disable");
        }
    }

    /**
     * Logs in with account creation allowed, gives a random emoji avatar if none exists, and
     * requires a name if the account has none; the game setting is switched on only after both
     * steps succeed.
     */
    @Override
    @WorkerThread
    public synchronized GameResponse<EnableGameResult> enableGame(@Nullable String userName)
    {
        GameResponse<LoginData> loginDataResponse = ServerUtils.login(true);
        // Any failed or empty login skips everything below and returns the login error or the
        // common error result.
        if (loginDataResponse != null && loginDataResponse.mData != null && loginDataResponse.mData.mSuccess)
        {
            if (loginDataResponse.mData.mAvatar == null)
            {
                // Picks a uniformly random entry from the emoji table; a failed upload aborts
                // enabling with that error.
                GameResponse<Boolean> avatarSetResponse = setUserAvatar(GameAvatarEmoji.EMOJI[new Random().nextInt(GameAvatarEmoji.EMOJI.length)]);
                if (avatarSetResponse == null || avatarSetResponse.mError != null)
                    return new GameResponse<>(avatarSetResponse != null ? avatarSetResponse.mError : GameResponse.Error.UNKNOWN);
            }

            if (loginDataResponse.mData.mName == null)
            {
                // A null userName for a nameless account is reported as NOT_UNIQUE so the caller
                // asks the user for a name.
                if (userName == null)
                    return new GameResponse<>(new EnableGameResult(null, NameChangeResult.State.NOT_UNIQUE));

                GameResponse<NameChangeResult> userNameSetResponse = setUserName(userName);
                if (userNameSetResponse == null || userNameSetResponse.mError != null)
                    return new GameResponse<>(userNameSetResponse != null ? userNameSetResponse.mError : GameResponse.Error.UNKNOWN);

                // A rejected name returns the result without enabling the game, so the caller can
                // retry with another name.
                if (userNameSetResponse.mData.mState == NameChangeResult.State.NOT_UNIQUE || userNameSetResponse.mData.mState == NameChangeResult.State.INVALID_NAME)
                    return new GameResponse<>(new EnableGameResult(userNameSetResponse.mData));
            }

            mApp.getAuthorizationManager().getAppSettings().setGame(true);
            CtaNames.tagCta(mApp.getApplicationContext(), "game", "enable");

            // userName can be null here when the account already had a server name and the caller
            // passed none.
            return new GameResponse<>(new EnableGameResult(userName, NameChangeResult.State.SUCCESS));
        }

        return loginDataResponse != null && loginDataResponse.mError != null ? new GameResponse<>(loginDataResponse.mError) : ServerUtils.createCommonErrorResult(false);
    }

    /**
     * Prefers the cached name; otherwise logs in without creating an account and returns the
     * server name, or a null-data response when the account has none, without writing it to the
     * cache here.
     */
    @Override
    @WorkerThread
    public synchronized GameResponse<String> getUserName()
    {
        if (mCacheUsername != null)
            return new GameResponse<>(mCacheUsername);

        GameResponse<LoginData> loginDataResponse = ServerUtils.login(false);

        if (loginDataResponse != null)
        {
            if (loginDataResponse.mError != null)
                return new GameResponse<>(loginDataResponse.mError);

            if (loginDataResponse.mData.mName != null)
                return new GameResponse<>(loginDataResponse.mData.mName);

            // The cast picks the data constructor of GameResponse rather than the error one for a
            // null argument.
            return new GameResponse<String>((String) null);
        }

        return ServerUtils.createCommonErrorResult(true);
    }

    /**
     * Uploads the display name; only a success stores it in the cache, and known rejection codes
     * are turned into a NameChangeResult instead of an error.
     */
    @Override
    @WorkerThread
    public synchronized GameResponse<NameChangeResult> setUserName(String userName)
    {
        return new ServerCall<PlayFabClientModels.UpdateUserTitleDisplayNameResult, NameChangeResult>()
        {
            @Nullable
            @Override
            protected PlayFabErrors.PlayFabResult<PlayFabClientModels.UpdateUserTitleDisplayNameResult> callPlayFab()
            {
                PlayFabClientModels.UpdateUserTitleDisplayNameRequest request = new PlayFabClientModels.UpdateUserTitleDisplayNameRequest();
                request.DisplayName = userName;

                return PlayFabClientAPI.UpdateUserTitleDisplayName(request);
            }

            @NonNull
            @Override
            protected GameResponse<NameChangeResult> onPlayFabSuccess(PlayFabClientModels.UpdateUserTitleDisplayNameResult result)
            {
                setCacheUsername(userName);

                return new GameResponse<>(new NameChangeResult(userName, NameChangeResult.State.SUCCESS));
            }

            @Nullable
            @Override
            protected GameResponse<NameChangeResult> onPlayFabError(PlayFabErrors.PlayFabErrorCode errorCode)
            {
                // NameNotAvailable and UsernameNotAvailable both mean taken, InvalidParams means
                // malformed; any other code returns null and is left to ServerCall's own error
                // handling.
                switch (errorCode)
                {
                    case NameNotAvailable:
                    case UsernameNotAvailable:
                        return new GameResponse<>(new NameChangeResult(userName, NameChangeResult.State.NOT_UNIQUE));

                    case InvalidParams:
                        return new GameResponse<>(new NameChangeResult(userName, NameChangeResult.State.INVALID_NAME));
                }

                return null;
            }
        }.call(false);
    }

    /**
     * Same cache-then-login lookup as getUserName, applied to the avatar.
     */
    @Nullable
    @Override
    public synchronized GameResponse<String> getUserAvatar()
    {
        if (mCacheAvatar != null)
            return new GameResponse<>(mCacheAvatar);

        GameResponse<LoginData> loginDataResponse = ServerUtils.login(false);

        if (loginDataResponse != null)
        {
            if (loginDataResponse.mError != null)
                return new GameResponse<>(loginDataResponse.mError);

            if (loginDataResponse.mData.mAvatar != null)
                return new GameResponse<>(loginDataResponse.mData.mAvatar);

            return new GameResponse<String>((String) null);
        }

        return ServerUtils.createCommonErrorResult(true);
    }

    /**
     * Sends the avatar string as the PlayFab avatar image URL; the cache is updated only after the
     * server accepts it.
     */
    @Override
    @WorkerThread
    public synchronized GameResponse<Boolean> setUserAvatar(String avatar)
    {
        return new ServerCall<PlayFabClientModels.EmptyResult, Boolean>()
        {
            @Nullable
            @Override
            protected PlayFabErrors.PlayFabResult<PlayFabClientModels.EmptyResult> callPlayFab()
            {
                PlayFabClientModels.UpdateAvatarUrlRequest request = new PlayFabClientModels.UpdateAvatarUrlRequest();
                request.ImageUrl = avatar;

                return PlayFabClientAPI.UpdateAvatarUrl(request);
            }

            @NonNull
            @Override
            protected GameResponse<Boolean> onPlayFabSuccess(PlayFabClientModels.EmptyResult result)
            {
                setCacheAvatar(avatar);

                return new GameResponse<>(true);
            }

            @Nullable
            @Override
            protected GameResponse<Boolean> onPlayFabError(PlayFabErrors.PlayFabErrorCode errorCode)
            {
                return null;
            }
        }.call(false);
    }

    /**
     * Reads the achievements user-data record, keeps only keys known to GameAchievement, merges in
     * locally cached keys the server lacks and pushes the merged map back.
     */
    @Override
    @WorkerThread
    public synchronized GameResponse<HashMap<String, Long>> getUserAchievements()
    {
        return new ServerCall<PlayFabClientModels.GetUserDataResult, HashMap<String, Long>>()
        {
            // When ServerCall falls back to its common error result, cached achievements are
            // returned instead, so offline callers still get data.
            @Override
            protected GameResponse<HashMap<String, Long>> createCommonErrorResult(boolean requireEnabled)
            {
                HashMap<String, Long> cacheResult = getCacheUserAchievements();
                if (cacheResult != null)
                    return new GameResponse<>(cacheResult);

                return super.createCommonErrorResult(requireEnabled);
            }

            @Nullable
            @Override
            protected PlayFabErrors.PlayFabResult<PlayFabClientModels.GetUserDataResult> callPlayFab()
            {
                PlayFabClientModels.GetUserDataRequest request = new PlayFabClientModels.GetUserDataRequest();
                request.Keys = new ArrayList<>();
                request.Keys.add(ServerUtils.ACHIEVEMENTS_KEY);

                return PlayFabClientAPI.GetUserData(request);
            }

            @NonNull
            @Override
            protected GameResponse<HashMap<String, Long>> onPlayFabSuccess(PlayFabClientModels.GetUserDataResult result)
            {
                HashMap<String, Long> userAchievements;
                // A missing key or empty record is not an error; it becomes an empty map below.
                if (result.Data != null && result.Data.containsKey(ServerUtils.ACHIEVEMENTS_KEY))
                {
                    PlayFabClientModels.UserDataRecord dataRecord = result.Data.get(ServerUtils.ACHIEVEMENTS_KEY);
                    if (dataRecord != null && dataRecord.Value != null)
                    {
                        try
                        {
                            HashMap<String, Long> tmpResult;
                            tmpResult = ServerUtils.getGson().fromJson(dataRecord.Value, new TypeToken<HashMap<String, Long>>(){}.getType());
                            List<String> keys = new ArrayList<>(tmpResult.keySet());
                            // Iterates over a copy of the key set because entries are removed from
                            // the map being checked.
                            for (String key : keys)
                            {
                                GameAchievement gameAchievement = GameAchievement.getAchievement(key);
                                if (gameAchievement == null)
                                    tmpResult.remove(key);
                            }

                            userAchievements = tmpResult;
                        }
                        catch (Exception e)
                        {
                            PlayFabErrors.PlayFabError error = new PlayFabErrors.PlayFabError();
                            error.pfErrorCode = PlayFabErrors.PlayFabErrorCode.Unknown;
                            // Unparseable stored JSON is reported as an Unknown PlayFab error
                            // through ServerCall's onError.
                            return onError(error, true);
                        }
                    }
                    else
                        userAchievements = null;
                }
                else
                    userAchievements = null;

                if (userAchievements == null)
                    userAchievements = new HashMap<>();

                HashMap<String, Long> currentCacheResult = getCacheUserAchievements();
                // Local-only keys (earned while offline or not yet uploaded) are added and
                // uploaded; putAll also replaces the server timestamps of shared keys with the
                // cached ones.
                if (currentCacheResult != null && !userAchievements.keySet().containsAll(currentCacheResult.keySet()))
                {
                    userAchievements.putAll(currentCacheResult);
                    setUserAchievements(userAchievements);
                }
                // Cached after any merge, so the key set compared in the setter already includes
                // local keys.
                setCacheUserAchievements(userAchievements);

                return new GameResponse<>(userAchievements);
            }

            @Nullable
            @Override
            protected GameResponse<HashMap<String, Long>> onPlayFabError(PlayFabErrors.PlayFabErrorCode errorCode)
            {
                return null;
            }
        }.call(true);
    }

    /**
     * Updates the cache first, so local state and listeners reflect the new map even when the
     * upload fails.
     */
    @Override
    @WorkerThread
    public synchronized GameResponse<Boolean> setUserAchievements(HashMap<String, Long> achievements)
    {
        setCacheUserAchievements(achievements);

        return new ServerCall<PlayFabClientModels.UpdateUserDataResult, Boolean>()
        {
            @Nullable
            @Override
            protected PlayFabErrors.PlayFabResult<PlayFabClientModels.UpdateUserDataResult> callPlayFab()
            {
                try
                {
                    // Serialization is inside the try so a Gson failure becomes an Unknown error
                    // result instead of an exception escaping the call.
                    String achievementsStr = ServerUtils.getGson().toJson(achievements);

                    PlayFabClientModels.UpdateUserDataRequest request = new PlayFabClientModels.UpdateUserDataRequest();
                    // Private permission keeps the achievements record readable only by the owning
                    // player.
                    request.Permission = PlayFabClientModels.UserDataPermission.Private;
                    request.Data = new HashMap<>();
                    request.Data.put(ServerUtils.ACHIEVEMENTS_KEY, achievementsStr);

                    return PlayFabClientAPI.UpdateUserData(request);
                }
                catch (Exception e)
                {
                    PlayFabErrors.PlayFabResult response = new PlayFabErrors.PlayFabResult();
                    response.Error = new PlayFabErrors.PlayFabError();
                    response.Error.pfErrorCode = PlayFabErrors.PlayFabErrorCode.Unknown;
                    return response;
                }
            }

            @NonNull
            @Override
            protected GameResponse<Boolean> onPlayFabSuccess(PlayFabClientModels.UpdateUserDataResult result)
            {
                setCacheUserAchievements(achievements);
                // A successful upload also recomputes and uploads the points total, and the
                // response of that points upload becomes this method's result.
                return updateUserPoints();
            }

            @Nullable
            @Override
            protected GameResponse<Boolean> onPlayFabError(PlayFabErrors.PlayFabErrorCode errorCode)
            {
                return null;
            }
        }.call(true);
    }

    /**
     * Fetches the player's own leaderboard row; falls back to the cached row when ServerCall uses
     * its common error result.
     */
    @WorkerThread
    @Override
    public synchronized GameResponse<LeaderboardPageItem> getUserLeaderboardItem()
    {
        return new ServerCall<PlayFabClientModels.GetLeaderboardAroundPlayerResult, LeaderboardPageItem>()
        {
            @Override
            protected GameResponse<LeaderboardPageItem> createCommonErrorResult(boolean requireEnabled)
            {
                LeaderboardPageItem cacheResult = getCacheUserLeaderboardItem();
                if (cacheResult != null)
                    return new GameResponse<>(cacheResult);

                return super.createCommonErrorResult(requireEnabled);
            }

            @Nullable
            @Override
            protected PlayFabErrors.PlayFabResult<PlayFabClientModels.GetLeaderboardAroundPlayerResult> callPlayFab()
            {
                PlayFabClientModels.GetLeaderboardAroundPlayerRequest request = new PlayFabClientModels.GetLeaderboardAroundPlayerRequest();
                // Asking for one result around the player returns just the player's own entry.
                request.MaxResultsCount = 1;
                request.StatisticName = ServerUtils.LEADERBOARD_STATISTIC;
                request.ProfileConstraints = new PlayFabClientModels.PlayerProfileViewConstraints();
                request.ProfileConstraints.ShowAvatarUrl = true;
                request.ProfileConstraints.ShowDisplayName = true;

                return PlayFabClientAPI.GetLeaderboardAroundPlayer(request);
            }

            @NonNull
            @Override
            protected GameResponse<LeaderboardPageItem> onPlayFabSuccess(PlayFabClientModels.GetLeaderboardAroundPlayerResult result)
            {
                LeaderboardPageItem pageItem = null;

                if (result.Leaderboard != null && !result.Leaderboard.isEmpty())
                {
                    PlayFabClientModels.PlayerLeaderboardEntry entry = result.Leaderboard.get(0);

                    // Entries lacking a position, profile or id are ignored, and the response then
                    // carries null data.
                    if (entry != null && entry.Position != null && entry.Profile != null && entry.PlayFabId != null)
                    {
                        // Locally known avatar and name take precedence over the profile values; a
                        // missing display name becomes "" and a missing stat 0.
                        pageItem = new LeaderboardPageItem(
                            entry.Position,
                            mCacheAvatar != null ? mCacheAvatar : entry.Profile.AvatarUrl,
                            mCacheUsername != null ? mCacheUsername : (entry.DisplayName != null ? entry.DisplayName : ""),
                            entry.StatValue != null ? entry.StatValue : 0,
                            entry.PlayFabId
                        );

                        setCacheUserLeaderboardItem(pageItem);
                    }
                }

                return new GameResponse<>(pageItem);
            }

            @Nullable
            @Override
            protected GameResponse<LeaderboardPageItem> onPlayFabError(PlayFabErrors.PlayFabErrorCode errorCode)
            {
                return null;
            }
        }.call(true);
    }

    /**
     * Fetches one leaderboard page and caches it; the common error fallback serves a cached page
     * for the same start and size.
     */
    @WorkerThread
    @Override
    public synchronized GameResponse<List<LeaderboardPageItem>> getLeaderBoardPage(final int startPosition, final int pageSize)
    {
        return new ServerCall<PlayFabClientModels.GetLeaderboardResult, List<LeaderboardPageItem>>()
        {
            @Override
            protected GameResponse<List<LeaderboardPageItem>> createCommonErrorResult(boolean requireEnabled)
            {
                List<LeaderboardPageItem> cacheResult = mLeaderboardItemsCache.get(getPageKey(startPosition, pageSize));
                if (cacheResult != null)
                    return new GameResponse<>(cacheResult);

                return super.createCommonErrorResult(requireEnabled);
            }

            @Nullable
            @Override
            protected PlayFabErrors.PlayFabResult<PlayFabClientModels.GetLeaderboardResult> callPlayFab()
            {
                PlayFabClientModels.GetLeaderboardRequest request = new PlayFabClientModels.GetLeaderboardRequest();
                // Clamps the requested count to 1..100; e.g. 0 becomes 1 and 250 becomes 100,
                // while the cache key still uses the unclamped pageSize.
                request.MaxResultsCount = Math.max(1, Math.min(100, pageSize));
                request.StatisticName = ServerUtils.LEADERBOARD_STATISTIC;
                request.StartPosition = startPosition;
                request.ProfileConstraints = new PlayFabClientModels.PlayerProfileViewConstraints();
                request.ProfileConstraints.ShowAvatarUrl = true;
                request.ProfileConstraints.ShowDisplayName = true;

                return PlayFabClientAPI.GetLeaderboard(request);
            }

            @NonNull
            @Override
            protected GameResponse<List<LeaderboardPageItem>> onPlayFabSuccess(PlayFabClientModels.GetLeaderboardResult result)
            {
                List<LeaderboardPageItem> pageItems = new ArrayList<>();

                if (result.Leaderboard != null && !result.Leaderboard.isEmpty())
                {
                    for (PlayFabClientModels.PlayerLeaderboardEntry entry : result.Leaderboard)
                    {
                        // Incomplete entries are skipped, so a page can hold fewer items than
                        // requested.
                        if (entry != null && entry.Position != null && entry.Profile != null && entry.PlayFabId != null)
                        {
                            LeaderboardPageItem pageItem = new LeaderboardPageItem(
                                entry.Position,
                                entry.Profile.AvatarUrl,
                                entry.DisplayName != null ? entry.DisplayName : "",
                                entry.StatValue != null ? entry.StatValue : 0,
                                entry.PlayFabId
                            );

                            pageItems.add(pageItem);
                        }
                    }

                    // Only non-empty results are cached; an empty leaderboard returns an empty
                    // list and keeps any earlier cached page.
                    mLeaderboardItemsCache.put(getPageKey(startPosition, pageSize), pageItems);
                }

                return new GameResponse<>(pageItems);
            }

            @Nullable
            @Override
            protected GameResponse<List<LeaderboardPageItem>> onPlayFabError(PlayFabErrors.PlayFabErrorCode errorCode)
            {
                return null;
            }
        }.call(true);
    }

    /**
     * Computes the points total and writes it to the leaderboard statistic; on success the cached
     * row is given the same points.
     */
    @WorkerThread
    @Override
    public synchronized GameResponse<Boolean> updateUserPoints()
    {
        return new ServerCall<PlayFabClientModels.UpdatePlayerStatisticsResult, Boolean>()
        {
            // Field initializer, so the total is computed when the ServerCall object is built,
            // before call(true) runs; this makes the achievement and distance queries part of
            // every points upload.
            int mPoints = computeUserPoints();

            @Nullable
            @Override
            protected PlayFabErrors.PlayFabResult<PlayFabClientModels.UpdatePlayerStatisticsResult> callPlayFab()
            {
                PlayFabClientModels.UpdatePlayerStatisticsRequest request = new PlayFabClientModels.UpdatePlayerStatisticsRequest();
                request.Statistics = new ArrayList<>();

                PlayFabClientModels.StatisticUpdate update = new PlayFabClientModels.StatisticUpdate();
                update.StatisticName = ServerUtils.LEADERBOARD_STATISTIC;
                update.Value = mPoints;

                request.Statistics.add(update);
                return PlayFabClientAPI.UpdatePlayerStatistics(request);
            }

            @NonNull
            @Override
            protected GameResponse<Boolean> onPlayFabSuccess(PlayFabClientModels.UpdatePlayerStatisticsResult result)
            {
                if (mCacheUserLeaderboardItem != null)
                {
                    LeaderboardPageItem newUserLeaderboardItem = new LeaderboardPageItem(mCacheUserLeaderboardItem);
                    newUserLeaderboardItem.mPoints = mPoints;
                    setCacheUserLeaderboardItem(newUserLeaderboardItem);
                }

                return new GameResponse<>(Boolean.TRUE);
            }

            @Nullable
            @Override
            protected GameResponse<Boolean> onPlayFabError(PlayFabErrors.PlayFabErrorCode errorCode)
            {
                return null;
            }
        }.call(true);
    }

    /**
     * Builds the page cache key as start and size joined by a dash, e.g. (20, 10) gives "20-10".
     */
    private String getPageKey(int startPosition, int pageSize)
    {
        return String.format(Locale.getDefault(), "%d-%d", startPosition, pageSize);
    }

    /**
     * Adds one achievement with the current time, reading the current set first so existing
     * timestamps are kept; an already-held key returns success without any upload.
     */
    @WorkerThread
    public synchronized GameResponse<Boolean> addUserAchivement(GameAchievement achievement)
    {
        GameResponse<HashMap<String, Long>> userAchievements = getUserAchievements();
        // No data means the achievements could not be read, and that error is passed on.
        if (userAchievements.mData != null)
        {
            HashMap<String, Long> newAchievements = new HashMap<>(userAchievements.mData);
            if (!newAchievements.containsKey(achievement.mKey))
            {
                newAchievements.put(achievement.mKey, System.currentTimeMillis());
                return setUserAchievements(newAchievements);
            }
            else
                return new GameResponse<>(true);
        }
        else
            return new GameResponse<>(userAchievements.mError);
    }

    /**
     * Sums the points of held achievements plus distance points, first awarding any achievement
     * whose progress has reached 1 and uploading the set if it changed.
     */
    @WorkerThread
    public synchronized int computeUserPoints()
    {
        int points = 0;
        GameResponse<HashMap<String, Long>> userAchievements = getUserAchievements();
        boolean achievementsModified = false;
        if (userAchievements.mData != null)
        {
            // Works on a copy so the map inside the cached or returned response is not mutated
            // while awards are added.
            userAchievements = new GameResponse<>(new HashMap<String, Long>(userAchievements.mData));
            for (GameAchievement achievement : GameAchievement.values())
            {
                Float progress = achievement.computeProgress(mApp.getApplicationContext());
                if (progress != null && progress >= 1.0f && !userAchievements.mData.containsKey(achievement.mKey))
                {
                    userAchievements.mData.put(achievement.mKey, System.currentTimeMillis());
                    achievementsModified = true;
                }
            }
            // When the filtered list contains exactly one achievement and it is MASTER, the MASTER
            // key itself is recorded.
            List<GameAchievement> filterAchievements = GameAchievement.filterAchivements(userAchievements.mData);

            // Add master achievment
            if (filterAchievements.size() == 1 && filterAchievements.get(0) == GameAchievement.MASTER)
            {
                userAchievements.mData.put(GameAchievement.MASTER.mKey, System.currentTimeMillis());
                achievementsModified = true;
            }

            // setUserAchievements leads back into updateUserPoints on success; the reentrant lock
            // allows this nested call on the same thread.
            if (achievementsModified)
                setUserAchievements(userAchievements.mData);

            // Unknown keys add nothing; e.g. held achievements worth 10 and 25 plus a distance sum
            // of 12,500 give 35 + 3 = 38 points.
            for (String achievementKey : userAchievements.mData.keySet())
            {
                GameAchievement achievement = GameAchievement.getAchievement(achievementKey);
                if (achievement != null)
                    points += achievement.mPoints;
            }
        }

        // Distance points are added even when achievements could not be read, so the total then
        // holds distance points only.
        Cursor cursor = GameClientImpl.this.getDistanceCursor();
        int distancePoints = convertDistanceToPoints(readDistanceCursor(cursor));
        points += distancePoints;
        CursorUtils.closeCursor(cursor);

        // Stores the new total in the cached row right away, which notifies onPointsChanged before
        // any upload finishes.
        if (mCacheUserLeaderboardItem != null)
        {
            LeaderboardPageItem newUserLeaderboardItem = new LeaderboardPageItem(mCacheUserLeaderboardItem);
            newUserLeaderboardItem.mPoints = points;
            setCacheUserLeaderboardItem(newUserLeaderboardItem);
        }

        return points;
    }

    //region Distance

    @WorkerThread
    public Cursor getDistanceCursor()
    {
        Context context = mApp.getApplicationContext();

        Uri uri = RideEntry.CONTENT_URI;

        String[] projection = new String[]{COLUMN_DISTANCE_SUM};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Returns 0 for a null, closed or empty cursor; otherwise reads column 0 of the first row,
     * which holds the aggregate sum.
     */
    public double readDistanceCursor(Cursor cursor)
    {
        double distance = 0;

        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst())
            distance = cursor.getDouble(0);

        return distance;
    }

    /**
     * Divides by 1000, multiplies by 0.25 and floors, so 12,500 gives 3 and anything under 4000
     * gives 0.
     */
    public int convertDistanceToPoints(double distance)
    {
        return (int) Math.floor(distance / 1000 * KM_TO_POINTS_CONVERT);
    }

    //endregion
}
