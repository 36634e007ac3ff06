/*
 * Settings section with one switch row that shows whether the game is enabled and turns it on or
 * off. It registers itself with the GameClientImpl singleton in the constructor and reacts only to
 * enable state changes, refreshing the row when one arrives. destroy is the only place that
 * unregisters it. Switching on is left to the optional callback, while switching off calls the
 * game client directly.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import cz.quatano.android.oneapp.addonlib.game.GameChangeListener;
import cz.quatano.android.oneapp.game.GameClientImpl;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.SwitchTwoRowsViewHolder;

import java.util.HashMap;

import rx.functions.Action0;

/**
 * Section for turn on/off the game.
 */

public class GameSectionAdapter extends SectionAdapter implements GameChangeListener {


    @NonNull
    private final Context mContext;
    @NonNull
    private final GameClientImpl mGameClient;
    /**
     * Optional; when it is null, turning the switch on runs nothing.
     */
    @Nullable
    private final Action0 mEnableGame;

    public GameSectionAdapter(@NonNull Context context, @Nullable Action0 enableGame) {
        mContext = context;
        mGameClient = GameClientImpl.getInstance();
        // Registration happens at construction, so every adapter created needs a matching destroy
        // call.
        mGameClient.registerGameListener(this);
        mEnableGame = enableGame;
    }

    @Override
    public String getSectionTitle() {
        return mContext.getString(R.string.game_settings_section_title);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SwitchTwoRowsViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (!(holder instanceof SwitchTwoRowsViewHolder)) {
            return;
        }

        // First position is the game state switch
        if (position == 0) {
            // Only position 0 exists, because getItemCount returns 1.
            bindGameState((SwitchTwoRowsViewHolder) holder);
        }
    }

    @Override
    public int[] getItemViewTypes() {
        return new int[]{0};
    }

    private void bindGameState(SwitchTwoRowsViewHolder holder) {
        // The switch shows mGameClient.isEnabled() at bind time and is always enabled. Turning it
        // on only runs mEnableGame, so whether the game actually becomes enabled depends on that
        // callback.
        holder.bind(mContext.getString(R.string.game_settings_switch_title), mContext.getString(R.string.game_settings_switch_text),
                mGameClient.isEnabled(), true, (CompoundButton buttonView, boolean isChecked) -> {
                    // Enable game
                    if (isChecked) {
                        if (mEnableGame != null) {
                            mEnableGame.call();
                        }
                    }
                    // Disable game
                    else {
                        mGameClient.disableGame();
                    }
                });
    }

    @Override
    public void onEnableStateChanged(boolean enabled) {
        // Rebinds the switch to show the new state; bind detaches the listener before setChecked,
        // so this refresh does not call back into the game client.
        notifyDatasetChanged();
    }

    @Override
    public void onAchievementsChanged(@Nullable HashMap<String, Long> achievements) {
        // do nothing
    }

    @Override
    public void onPointsChanged(int points) {
        // do nothing
    }

    @Override
    public void onUserNameChanged(@Nullable String userName) {
        // do nothing
    }

    @Override
    public void onUserAvatarChanged(@Nullable String url) {
        // do nothing
    }

    public void destroy() {
        mGameClient.unregisterGameListener(this);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
