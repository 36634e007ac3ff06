/*
 * Shows a five-column grid of emoji and sets the tapped one as the player's avatar. A tap passes
 * the emoji through the loader arguments to ChangeAvatarLoader, and a progress overlay covers the
 * screen while that loader runs. A TRUE result navigates back, marks achievement 18 as earned and
 * records an analytics tag. Any other result shows a toast and leaves the grid open for another
 * pick. The view fields are cleared when the view is destroyed, so the loader callbacks null-check
 * them.
 */
package cz.quatano.android.oneapp.game.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.game.adapter.EmojiAdapter;
import cz.quatano.android.oneapp.game.loader.ChangeAvatarLoader;
import cz.quatano.android.oneapp.lib.R;

public class EmojiScreen extends AppModeAddonScreen implements LoaderManager.LoaderCallbacks<GameResponse<Boolean>> {
    /**
     * Key that carries the chosen emoji from changeEmoji to onCreateLoader inside the loader's
     * argument Bundle.
     */
    private static final String ARG_EMOJI = "emoji";

    /**
     * Both view fields are valid only between onViewCreated and onDestroyView; at other times they
     * are null.
     */
    private RecyclerView mRecycler;
    private FrameLayout mProgress;

    @SuppressWarnings("ConstantConditions")
    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        // Needed so the toolbar's home (up) item is delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.game_profile_screen, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecycler = null;
        mProgress = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it behaves exactly like the back button.
        return item.getItemId() == android.R.id.home ? onBackPressed() : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        AddonScreen parent = getParentScreen();
        // If the parent screen's child back stack has entries, one is popped and returning true
        // consumes the event; otherwise the default back handling runs.
        if (parent != null && parent.getChildFragmentManager().getBackStackEntryCount() > 0) {
            parent.getChildFragmentManager().popBackStack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // toolbar
        setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            // The drawer is turned off because the toolbar shows an up arrow in its place.
            setNavigationDrawerEnabled(false, null);
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.game_emoji_screen_title);
        }

        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        // Every emoji tapped in the adapter is sent to changeEmoji.
        mRecycler.setAdapter(new EmojiAdapter(this::changeEmoji));
        mRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
        mProgress = (FrameLayout) view.findViewById(R.id.progress);
        // After the view is recreated, for example on rotation while a request is still running,
        // the overlay is shown again because the loader is still running.
        mProgress.setVisibility(!getLoaderManager().hasRunningLoaders() ? View.GONE : View.VISIBLE);
    }

    private void changeEmoji(String emoji) {
        Bundle args = new Bundle();
        args.putString(ARG_EMOJI, emoji);
        // restartLoader drops any earlier request and its result, so each tap builds a fresh
        // loader with the new emoji; forceLoad starts the work right away.
        getLoaderManager().restartLoader(1, args, this).forceLoad();
    }

    @Override
    public @NonNull Loader<GameResponse<Boolean>> onCreateLoader(int id, Bundle args) {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        // Only changeEmoji starts loader 1 here, and it always supplies args, so args is non-null
        // and carries ARG_EMOJI.
        return new ChangeAvatarLoader(getContext(), args.getString(ARG_EMOJI));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<GameResponse<Boolean>> loader, GameResponse<Boolean> data) {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        // Success requires a non-null response whose payload is Boolean TRUE. A null response, a
        // null payload or FALSE all show the error toast and keep the screen open.
        if (data == null || data.mData == null || !data.mData) {
            Toast.makeText(getContext(), R.string.game_set_emoji_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // On success the screen leaves first, then records the achievement; the context check
        // skips the analytics tag if the fragment is already detached.
        onBackPressed();
        GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_18);
        if (getContext() != null) {
            CtaNames.tagCta(getContext(), "game", "avatar");
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<GameResponse<Boolean>> loader) {
    }

    @Override
    protected @Nullable String getGtmValue() {
        // Fixed name this screen reports through getGtmValue.
        return "appmode_game_emoji";
    }
}
