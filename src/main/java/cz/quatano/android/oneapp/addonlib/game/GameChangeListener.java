/*
 * Receives changes to the user's game profile: name, avatar, achievements keyed by string, points,
 * and whether the game is enabled.
 */
package cz.quatano.android.oneapp.addonlib.game;

import android.support.annotation.Nullable;

import java.util.HashMap;

public interface GameChangeListener {
    void onUserNameChanged(@Nullable String name);

    void onUserAvatarChanged(@Nullable String url);

    void onAchievementsChanged(@Nullable HashMap<String, Long> achievements);

    void onPointsChanged(int points);

    void onEnableStateChanged(boolean isEnabled);
}
