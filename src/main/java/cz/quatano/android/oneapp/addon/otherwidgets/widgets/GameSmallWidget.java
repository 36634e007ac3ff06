/*
 * Shows the user's game points in a small widget with a units caption, reading them from the
 * GameClientImpl singleton. While the widget is visible outside smartspace, it listens for game
 * changes and unregisters when hidden. Only the enable-state and points callbacks change what is
 * shown. Smartspace mode reads the cached leaderboard item once and registers no listener.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.game.GameChangeListener;
import cz.quatano.android.oneapp.addonlib.game.model.response.LeaderboardPageItem;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.game.GameClientImpl;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.smallwidget.BaseSmallWidget2;

import java.util.HashMap;

public class GameSmallWidget extends BaseSmallWidget2 implements GameChangeListener {

    public GameSmallWidget(Context context, AddonWidgetHost hostView, int appWidgetId, boolean smartspace) {
        super(context, hostView, appWidgetId, smartspace);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, boolean smartspace) {
        super.createView(inflater, container, smartspace);

        setCaption(SpannedString.valueOf(getResources().getString(R.string.game_small_widget_units)));
    }

    @Override
    protected void onBecomeVisible(boolean smartspace) {
        if (smartspace) {
            LeaderboardPageItem userItem = GameClientImpl.getInstance().getCacheUserLeaderboardItem();
            // With no cached item, smartspace shows 999 points.
            int userPoints = userItem != null ? userItem.mPoints : 999;
            onPointsChanged(userPoints);
        } else {
            GameClientImpl gameClient = GameClientImpl.getInstance();
            // Registering is followed by an explicit call with the current enable state, so the
            // value is set at once rather than on the next callback.
            gameClient.registerGameListener(this);
            onEnableStateChanged(gameClient.isEnabled());
        }
    }

    @Override
    protected void onBecomeInvisible() {
        GameClientImpl gameClient = GameClientImpl.getInstance();
        gameClient.unregisterGameListener(this);
    }

    /**
     * Achievement, name and avatar changes leave the display unchanged.
     */
    @Override
    public void onAchievementsChanged(@Nullable HashMap<String, Long> achievements) {

    }

    @Override
    public void onUserNameChanged(@Nullable String userFirstName) {

    }

    @Override
    public void onUserAvatarChanged(@Nullable String avatarUrl) {

    }

    @Override
    public void onEnableStateChanged(boolean enabled) {
        if (enabled) {
            LeaderboardPageItem userItem = GameClientImpl.getInstance().getCacheUserLeaderboardItem();
            // An enabled game with no cached item shows 0, and a disabled one shows a dash instead
            // of a number.
            int userPoints = userItem != null ? userItem.mPoints : 0;
            onPointsChanged(userPoints);
        } else {
            setValue(new SpannedString("-"));
        }
    }

    @Override
    public void onPointsChanged(int points) {
        // Each points callback replaces the shown value with the formatted count.
        setValue(new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(points)));
    }
}
