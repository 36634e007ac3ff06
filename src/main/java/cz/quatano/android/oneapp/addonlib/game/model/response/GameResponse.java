/*
 * Carries either data or an error, and each constructor nulls the other field, so a null mError
 * means success even when the data is null.
 */
package cz.quatano.android.oneapp.addonlib.game.model.response;

public class GameResponse<D> {
    public enum Error {
        SKODA_LOGIN, NETWORK, NOT_ENABLED, UNKNOWN
    }

    public final D mData;
    public final Error mError;

    public GameResponse(D data) {
        mData = data;
        mError = null;
    }

    public GameResponse(Error error) {
        mError = error;
        mData = null;
    }
}
