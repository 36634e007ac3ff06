package cz.quatano.android.oneapp.addonlib.game;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.addonlib.game.model.response.EnableGameResult;
import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.addonlib.game.model.response.LeaderboardPageItem;
import cz.quatano.android.oneapp.addonlib.game.model.response.NameChangeResult;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import rx.functions.Action1;

/**
 * Base game client
 */
public abstract class GameClient {

    /**
     * A set, so registering the same listener twice stores it once and one unregister removes it.
     * Calls arrive in HashSet order, so no listener can count on being called first.
     */
    private final HashSet<GameChangeListener> mGameListeners;

    /**
     * A new client starts with no listeners; subclasses fill them in only through
     * registerGameListener.
     */
    public GameClient() {
        mGameListeners = new HashSet<>();
    }

    /**
     * Add game change listener
     *
     * @param listener a {@link GameChangeListener game change listener}
     */
    public synchronized void registerGameListener(GameChangeListener listener) {
        // Adding a listener that is already registered changes nothing. The add is synchronized on
        // this client, like unregister and notify.
        mGameListeners.add(listener);
    }

    /**
     * Remove game change listener
     *
     * @param listener a {@link GameChangeListener game change listener}
     */
    public synchronized void unregisterGameListener(GameChangeListener listener) {
        // Removing a listener that was never registered is a no-op.
        mGameListeners.remove(listener);
    }

    /**
     * Notify all game change listeners
     *
     * @param action an {@link Action1} to be executed for all listeners
     */
    protected synchronized void notifyGameListeners(Action1<GameChangeListener> action) {
        // The action is handed to ThreadUtils.runOnMainThread, not run here, so listeners are not
        // called on the thread that triggered the change.
        ThreadUtils.runOnMainThread(() -> {
            HashSet<GameChangeListener> listeners;
            synchronized (GameClient.this) {
                listeners = new HashSet<>(mGameListeners);
            }
            for (GameChangeListener listener : listeners) {
                // Every listener gets the same action. An exception thrown by the action ends the
                // loop, so the listeners after it are not called for that change.
                action.call(listener);
            }
        }, null);
    }

    /**
     * Get current user's username
     *
     * @return {@link GameResponse response} with username or null
     */
    @WorkerThread
    public abstract GameResponse<String> getUserName();

    /**
     * Set current user's username
     *
     * @param name requested username
     * @return {@link GameResponse response} with {@link NameChangeResult}
     */
    @WorkerThread
    public abstract GameResponse<NameChangeResult> setUserName(String name);

    /**
     * Get current user's avatar URL
     *
     * @return {@link GameResponse response} with avatar URL or null
     */
    @WorkerThread
    public abstract GameResponse<String> getUserAvatar();

    /**
     * Set current user's avatar URL
     *
     * @param avatarUrl requested avatar URL
     * @return {@link GameResponse response} with boolean indicating success
     */
    @WorkerThread
    public abstract GameResponse<Boolean> setUserAvatar(String avatarUrl);

    /**
     * Get current user's achievements
     *
     * @return {@link GameResponse response} with user achievements or null
     */
    @WorkerThread
    public abstract GameResponse<HashMap<String, Long>> getUserAchievements();

    /**
     * Set current user's achievements
     *
     * @param achievements user achievements
     * @return {@link GameResponse response} with boolean indicating success
     */
    @WorkerThread
    public abstract GameResponse<Boolean> setUserAchievements(HashMap<String, Long> achievements);

    /**
     * Update current user's total points
     *
     * @return {@link GameResponse response} with boolean indicating success
     */
    @WorkerThread
    public abstract GameResponse<Boolean> updateUserPoints();

    /**
     * Get current user's leaderboard item
     *
     * @return {@link GameResponse response} with leaderboard item or null
     */
    @WorkerThread
    public abstract GameResponse<LeaderboardPageItem> getUserLeaderboardItem();

    /**
     * Get current leaderboard page
     *
     * @param index         zero-based page index
     * @param numberPerPage number of items per page
     * @return {@link GameResponse response} with a list of leaderboard items
     */
    @WorkerThread
    public abstract GameResponse<List<LeaderboardPageItem>> getLeaderBoardPage(int index, int numberPerPage);

    /**
     * Enable game for current user
     *
     * @param requestedName optional requested user name
     */
    @WorkerThread
    public abstract GameResponse<EnableGameResult> enableGame(@Nullable String requestedName);

    /**
     * Disable game for current user
     */
    public abstract void disableGame();

    /**
     * Return true if game is enabled
     *
     * @return true if game is enabled
     */
    public abstract boolean isEnabled();
}
