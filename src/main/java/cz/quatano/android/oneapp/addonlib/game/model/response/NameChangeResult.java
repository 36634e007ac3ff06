/*
 * Outcome of a requested user name change: the name, and whether it succeeded, was not unique, or
 * was invalid.
 */
package cz.quatano.android.oneapp.addonlib.game.model.response;

public class NameChangeResult {
    public enum State {
        SUCCESS, NOT_UNIQUE, INVALID_NAME
    }

    public final String mName;
    public final State mState;

    public NameChangeResult(String name, State state) {
        mName = name;
        mState = state;
    }
}
