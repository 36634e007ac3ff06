/*
 * Enables the game under the given name and reports the outcome as a NameChangeResult. The
 * ChangeNameLoader caching and reload rules carry over unchanged.
 */
package cz.quatano.android.oneapp.game.loader;

import android.content.Context;

import cz.quatano.android.oneapp.addonlib.game.model.response.EnableGameResult;
import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.addonlib.game.model.response.NameChangeResult;
import cz.quatano.android.oneapp.game.GameClientImpl;

public class EnableGameLoader extends ChangeNameLoader
{
    public EnableGameLoader(final Context context, final String name)
    {
        super(context, name);
    }

    @Override
    public GameResponse<NameChangeResult> loadInBackground()
    {
        final GameResponse<EnableGameResult> response = GameClientImpl.getInstance().enableGame(mName);
        // A response with data is repacked as name and state; without data, only the error is
        // carried over, so callers never see an EnableGameResult.
        return response.mData != null ? new GameResponse<>(
                new NameChangeResult(response.mData.mName, response.mData.mState)) : new GameResponse<>(response.mError);
    }
}
