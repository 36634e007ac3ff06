/*
 * Sets the user's avatar to the given emoji through the game client on a background thread; it
 * keeps no cached result, so every forceLoad sends the request again.
 */
package cz.quatano.android.oneapp.game.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.game.GameClientImpl;

public class ChangeAvatarLoader extends AsyncTaskLoader<GameResponse<Boolean>>
{
    private final String mEmoji;

    public ChangeAvatarLoader(@NonNull final Context context, final String emoji)
    {
        super(context);
        mEmoji = emoji;
    }

    @Override
    @Nullable
    public GameResponse<Boolean> loadInBackground()
    {
        // The client's response is returned as is, and a null result is allowed to reach the
        // caller.
        return GameClientImpl.getInstance().setUserAvatar(mEmoji);
    }
}
