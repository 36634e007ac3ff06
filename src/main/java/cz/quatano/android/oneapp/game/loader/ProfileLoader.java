/*
 * Loads the user's leaderboard entry, achievements and distance, keeps them in fields and exposes
 * them through getters. The delivered Long is only a signal: an elapsed-realtime timestamp when
 * both the entry and the achievements are present, otherwise -1. Once a load has run, the loader
 * listens for game changes, refreshes its fields from the client cache and forces a reload through
 * its content observer. onReset clears the fields and stops listening.
 */
package cz.quatano.android.oneapp.game.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import cz.quatano.android.oneapp.addonlib.game.GameChangeListener;
import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.addonlib.game.model.response.LeaderboardPageItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.game.GameClientImpl;

import java.util.HashMap;

public class ProfileLoader extends AsyncTaskLoader<Long> implements GameChangeListener
{
    /**
     * dispatchChange on this observer calls onContentChanged, which reloads while started or
     * otherwise marks the content changed for takeContentChanged.
     */
    private final Loader<Long>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private LeaderboardPageItem mLeaderboardItem;
    private HashMap<String, Long> mAchievements;
    private double mDistance;

    public ProfileLoader(final Context context)
    {
        super(context);
    }

    @Override
    public Long loadInBackground()
    {
        // A failed fetch leaves the previous value in place, so data from the client cache or an
        // earlier load survives an error.
        final GameResponse<LeaderboardPageItem> item = GameClientImpl.getInstance().getUserLeaderboardItem();
        if (item.mData != null)
        {
            mLeaderboardItem = item.mData;
        }

        final GameResponse<HashMap<String, Long>> ach = GameClientImpl.getInstance().getUserAchievements();
        if (ach.mData != null)
        {
            mAchievements = ach.mData;
        }

        // The cursor is closed straight after reading, so the distance is copied out before the
        // cursor goes away.
        final Cursor cursor = GameClientImpl.getInstance().getDistanceCursor();
        mDistance = GameClientImpl.getInstance().readDistanceCursor(cursor);
        CursorUtils.closeCursor(cursor);
        // The loader registers as a listener on every background load; onReset is what unregisters
        // it.
        GameClientImpl.getInstance().registerGameListener(this);

        // For example, the entry loads but achievements fail with nothing cached: the result is -1
        // and the getters still return the entry.
        return (mLeaderboardItem != null) && (mAchievements != null) ? SystemClock.elapsedRealtime() : -1L;
    }

    @Override
    protected void onStartLoading()
    {
        // With both values present, the cached state is delivered at once and a network reload
        // runs only after a change notification.
        if ((mLeaderboardItem != null) && (mAchievements != null))
        {
            deliverResult(SystemClock.elapsedRealtime());
            if (takeContentChanged())
            {
                forceLoad();
            }
        }
        else
        {
            // With either value missing, both are first filled from the client cache and shown if
            // either exists, and then a full load always runs.
            mLeaderboardItem = GameClientImpl.getInstance().getCacheUserLeaderboardItem();
            mAchievements = GameClientImpl.getInstance().getCacheUserAchievements();

            if ((mLeaderboardItem != null) || (mAchievements != null))
            {
                deliverResult(SystemClock.elapsedRealtime());
            }

            forceLoad();
        }
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        mLeaderboardItem = null;
        mAchievements = null;
        GameClientImpl.getInstance().unregisterGameListener(this);
    }

    public LeaderboardPageItem getLeaderboardItem()
    {
        return mLeaderboardItem;
    }

    public HashMap<String, Long> getAchievements()
    {
        return mAchievements;
    }

    public double getDistance()
    {
        return mDistance;
    }

    @Override
    public void onUserAvatarChanged(final String url)
    {
        onUpdate();
    }

    @Override
    public void onUserNameChanged(final String name)
    {
        onUpdate();
    }

    @Override
    public void onPointsChanged(int points)
    {
        onUpdate();
    }

    @Override
    public void onAchievementsChanged(@Nullable final HashMap<String, Long> achievements)
    {
        onUpdate();
    }

    @Override
    public void onEnableStateChanged(boolean enabled)
    {
        // ignore
    }

    /**
     * Runs from game-change callbacks; the fields take the client's cached values before the
     * observer triggers a reload.
     */
    private void onUpdate()
    {
        mLeaderboardItem = GameClientImpl.getInstance().getCacheUserLeaderboardItem();
        mAchievements = GameClientImpl.getInstance().getCacheUserAchievements();
        mObserver.dispatchChange(true, null);
    }
}
