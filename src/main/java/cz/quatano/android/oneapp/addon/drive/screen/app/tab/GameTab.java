/*
 * Game tab that shows a leaderboard list when the game client is enabled and switches the loading
 * view to its error status when it is not. onStart syncs with the client's current enabled state
 * and registers this screen as a game listener, and onStop unregisters it; only enable-state
 * changes are acted on. onEnableStateChanged lazily creates the leaderboard adapter with its
 * position decoration and attaches them, or tears both down. Pull-to-refresh discards the adapter
 * and rebuilds it through the same method, and the header click opens the profile screen in the
 * nearest container screen.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.model.ErrorViewModel;
import cz.quatano.android.oneapp.addon.drive.screen.app.ContainerScreen;
import cz.quatano.android.oneapp.addon.drive.ui.LoadingView;
import cz.quatano.android.oneapp.addonlib.game.GameChangeListener;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.game.GameClientImpl;
import cz.quatano.android.oneapp.game.adapter.LeaderboardAdapter;
import cz.quatano.android.oneapp.game.adapter.MyPositionDecoration;
import cz.quatano.android.oneapp.game.ui.EnableGameWorkerDialog;
import cz.quatano.android.oneapp.game.ui.ProfileScreen;
import cz.quatano.android.oneapp.lib.R;

import java.util.HashMap;

public class GameTab extends BaseCarTab implements GameChangeListener {

    private LeaderboardAdapter mAdapter;
    private RecyclerView mRecycler;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MyPositionDecoration mDecoration;
    private FrameLayout mHeaderClick;

    /**
     * Set car can be ignored for this screen
     */
    @Override
    public void setCar(CarEntity car){

    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView) view.findViewById(R.id.txt_text);
        // The string resource is parsed as HTML so its links render, and the movement method below
        // makes them respond to taps.
        textView.setText(Html.fromHtml(getString(R.string.game_tab_disabled_text)));

        // make links in the text clickable
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Shows the enable dialog through the activity's fragment manager, tagged with the dialog
        // class name.
        view.findViewById(R.id.btn_enable).setOnClickListener(
                v -> new EnableGameWorkerDialog().show(getActivity().getSupportFragmentManager(),
                        EnableGameWorkerDialog.class.getName()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // super.onCreateView is not called, so the base mContainer and mErrorView stay null and
        // getErrorViewModel is never used; setLoadingStatus then only updates loadingView.
        View result = inflater.inflate(R.layout.game_app_tab, container, false);

        loadingView = (LoadingView) result.findViewById(R.id.loading_layout);
        mRecycler = (RecyclerView) result.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mSwipeRefreshLayout =
                (SwipeRefreshLayout) result.findViewById(R.id.swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.skoda_green);
        // The spinner is stopped at once; refreshing means dropping the adapter and decoration and
        // letting onEnableStateChanged build fresh ones for the current state.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (mAdapter != null) {
                    mAdapter.destroy();
                    mAdapter = null;
                    if (mRecycler != null) {
                        // remove decoration reference to avoid duplication
                        mRecycler.removeItemDecoration(mDecoration);
                        // cleanup header
                        mDecoration.destroy();
                        if (mHeaderClick != null) {
                            mHeaderClick.setVisibility(View.GONE);
                        }
                    }
                }
                // mAdapter is null at this point, so an enabled client gets a new adapter and a
                // new decoration instead of the destroyed ones.
                onEnableStateChanged(GameClientImpl.getInstance().isEnabled());
            }
        });
        mHeaderClick = (FrameLayout) result.findViewById(R.id.header_click);
        mHeaderClick.setOnClickListener(
                view -> openFragment(new ProfileScreen(), ProfileScreen.class.getName()));
        return result;
    }

    @Override
    public void onDestroyView() {
        // The base call clears loadingView; the adapter and decoration are released here so a
        // recreated view builds new ones.
        super.onDestroyView();

        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;

            if (mDecoration != null) {
                mRecycler.removeItemDecoration(mDecoration);
                mDecoration.destroy();
            }
            mDecoration = null;

        }
        mRecycler = null;
        mHeaderClick = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Syncs first because changes made while unregistered were not delivered to this screen.
        onEnableStateChanged(GameClientImpl.getInstance().isEnabled());
        GameClientImpl.getInstance().registerGameListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GameClientImpl.getInstance().unregisterGameListener(this);
    }

    @Override
    public void onPointsChanged(final int points) {
        // do nothing
    }

    @Override
    public void onAchievementsChanged(@Nullable final HashMap<String, Long> achievementsEarnedSinceLastSynchronize) {
        // do nothing
    }

    @Override
    public void onUserNameChanged(final String userName) {
        // do nothing
    }

    @Override
    public void onUserAvatarChanged(String newUrl) {
        // do nothing
    }

    @Override
    public void onEnableStateChanged(final boolean enabled) {
        if (enabled) {
            setLoadingStatus(LoadingView.STATUS.NORMAL);
            if (mRecycler != null) {
                // Adapter and decoration are created together, so the decoration is added to the
                // list only once per adapter.
                if (mAdapter == null) {
                    // create adapter
                    mAdapter = new LeaderboardAdapter();

                    // decoration add only once
                    mDecoration = new MyPositionDecoration(mAdapter);
                    mRecycler.addItemDecoration(mDecoration);

                }
                // Runs on every enabled call, rebinding the header view to the current decoration
                // and showing it.
                mDecoration.setHeaderClick(mHeaderClick);
                mHeaderClick.setVisibility(View.VISIBLE);
                mRecycler.setAdapter(mAdapter);
            }
        } else {
            // Detaching the adapter before destroying it keeps the list from drawing a destroyed
            // adapter.
            mRecycler.setAdapter(null);
            if (mAdapter != null) {
                mAdapter.destroy();
                mAdapter = null;
                if (mDecoration != null) {
                    mRecycler.removeItemDecoration(mDecoration);
                    mDecoration.destroy();
                }
                // Cleared so a later enable creates a new decoration together with the new
                // adapter.
                mDecoration = null;
            }

            setLoadingStatus(LoadingView.STATUS.ERROR);
        }
    }

    @Nullable
    private AddonScreen getContainerScreen() {
        AddonScreen parent = getParentScreen();
        // Walks parent screens upward until a ContainerScreen is found or the chain ends,
        // returning null in that case.
        while (parent != null && !(parent instanceof ContainerScreen)) {
            parent = parent.getParentScreen();
        }
        return parent;
    }

    public void openFragment(Fragment fragment, String tag) {
        // The transaction runs only when isTransactionSave returns true and a container ancestor
        // exists; otherwise the call does nothing.
        if (isTransactionSave()) {
            AddonScreen containerScreen = getContainerScreen();
            if (containerScreen != null) {
                // Replaces the content of activity_container and adds the change to the back stack
                // under the same tag, so back navigation returns to the previous content.
                containerScreen.getChildFragmentManager().beginTransaction().replace(
                        R.id.activity_container, fragment, tag).addToBackStack(tag).commit();
            }
        }
    }

    @Nullable
    @Override
    protected String getGtmValueTab() {
        // Value the base setUserVisibleHint passes to screen tagging when this tab becomes
        // visible.
        return "appmode_overview_game";
    }

    @Override
    protected void loadCarData() {
        // do nothing
    }

    @Nullable
    @Override
    protected ErrorViewModel getErrorViewModel() {
        return null;
    }
}
