/*
 * Changes the user's display name through the game client on a background thread and keeps the
 * last response. After a restart the kept response is delivered at once, and the request repeats
 * only when the content has changed or nothing is kept yet.
 */
package cz.quatano.android.oneapp.game.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.addonlib.game.model.response.NameChangeResult;
import cz.quatano.android.oneapp.game.GameClientImpl;

public class ChangeNameLoader extends AsyncTaskLoader<GameResponse<NameChangeResult>>
{
    /**
     * Holds the last delivered response; it is cleared only by onReset.
     */
    private GameResponse<NameChangeResult> mCache;
    protected final String mName;

    public ChangeNameLoader(final Context context, final String name)
    {
        super(context);
        mName = name;
    }

    @Override
    public GameResponse<NameChangeResult> loadInBackground()
    {
        return GameClientImpl.getInstance().setUserName(mName);
    }

    @Override
    public void deliverResult(final GameResponse<NameChangeResult> cache)
    {
        // Stored after delivery, so onStartLoading can redeliver it without a new request.
        super.deliverResult(cache);
        mCache = cache;
    }

    @Override
    protected void onStartLoading()
    {
        if (mCache != null)
        {
            deliverResult(mCache);
        }

        // The content-changed flag is consumed even when a cached response exists, so a pending
        // change still triggers a reload.
        if (takeContentChanged() || mCache == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        mCache = null;
    }
}
