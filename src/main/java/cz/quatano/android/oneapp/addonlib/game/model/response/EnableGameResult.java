/*
 * Result of enabling the game, holding the same name and state pair as a name change but under its
 * own type.
 */
package cz.quatano.android.oneapp.addonlib.game.model.response;

public class EnableGameResult extends NameChangeResult {
    public EnableGameResult(String name, State state) {
        super(name, state);
    }

    public EnableGameResult(NameChangeResult nameChangeResult) {
        this(nameChangeResult.mName, nameChangeResult.mState);
    }
}
