/*
 * Shows the player's profile as a list with sticky headers, filled from ProfileLoader (loader id
 * 1). A non-negative Long result signals that data is ready, and the screen then reads the
 * leaderboard item, achievements and distance from the loader's getters. The adapter and its
 * decoration are built on the first valid result and kept across view recreation, then reattached
 * to each new RecyclerView. Row actions open UsernameChangeWorkerDialog as a child dialog, or
 * EmojiScreen in the nearest ContainerScreen through a back-stack transaction.
 */
package cz.quatano.android.oneapp.game.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import cz.quatano.android.oneapp.addon.drive.screen.app.ContainerScreen;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.game.adapter.ProfileAdapter;
import cz.quatano.android.oneapp.game.loader.ProfileLoader;
import cz.quatano.android.oneapp.lib.R;

public class ProfileScreen extends AppModeAddonScreen implements LoaderManager.LoaderCallbacks<Long> {

    private RecyclerView mRecycler;
    /**
     * Kept when the view is destroyed (only mRecycler is cleared), so a recreated view shows the
     * loaded data without waiting.
     */
    private ProfileAdapter mAdapter;
    /**
     * Built from mAdapter, and always added to the RecyclerView together with it.
     */
    private StickyHeaderDecoration mDecoration;

    @SuppressWarnings("ConstantConditions")
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.game_profile_screen, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecycler = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return item.getItemId() == android.R.id.home ? onBackPressed() : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        AddonScreen parent = getParentScreen();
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
            setNavigationDrawerEnabled(false, null);
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.game_profile_screen_title);
        }

        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // On a recreated view, the adapter from an earlier load is reattached here. On the first
        // creation it is still null and gets attached in onLoadFinished.
        if (mAdapter != null) {
            mRecycler.setAdapter(mAdapter);
            mRecycler.addItemDecoration(mDecoration);
        }
        // initLoader reuses an existing loader, and if that loader already has a result, the
        // result is delivered again.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public @NonNull Loader<Long> onCreateLoader(int id, Bundle args) {
        return new ProfileLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Long> loader, @Nullable Long result) {
        // A null or negative result, such as -1, leaves the screen unchanged. The instanceof test
        // also makes the casts below sound.
        if (result == null || result < 0 || !(loader instanceof ProfileLoader)) {
            return;
        }

        // The first valid result builds the adapter. If the view is already destroyed, mRecycler
        // is null and onViewCreated attaches the adapter later.
        if (mAdapter == null) {
            mAdapter = new ProfileAdapter();
            mAdapter.setChangeAvatar(this::changeAvatar);
            mAdapter.setChangeName(this::changeName);
            mDecoration = new StickyHeaderDecoration(mAdapter);
            if (mRecycler != null) {
                mRecycler.setAdapter(mAdapter);
                mRecycler.addItemDecoration(mDecoration);
            }
        }

        // The content comes from the loader's getters, not from the Long result.
        mAdapter.setLeaderboardItem(((ProfileLoader) loader).getLeaderboardItem());
        mAdapter.setAchievements(((ProfileLoader) loader).getAchievements());
        mAdapter.setDistance(((ProfileLoader) loader).getDistance());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Long> loader) {
    }

    private void changeName() {
        // Shown through the child fragment manager, so the dialog belongs to this screen.
        new UsernameChangeWorkerDialog().show(getChildFragmentManager(),
                UsernameChangeWorkerDialog.class.getName());
    }

    private void changeAvatar() {
        // The class name serves as both the fragment tag and the back-stack name.
        openFragment(new EmojiScreen(), EmojiScreen.class.getName());
    }

    private @Nullable AddonScreen getContainerScreen() {
        AddonScreen parent = getParentScreen();
        // Walks up the parent chain to the first ContainerScreen; for example, parent A (not a
        // container) leads to A's parent C, which is returned. It gives null if no ancestor is a
        // ContainerScreen.
        while (parent != null && !(parent instanceof ContainerScreen)) {
            parent = parent.getParentScreen();
        }
        return parent;
    }

    /**
     * Open the fragment in the nearest {@link ContainerScreen} and add it to the back stack
     *
     * @param fragment fragment to open
     * @param name     tag and back stack name of the transaction
     */
    public void openFragment(Fragment fragment, String name) {
        // Nothing is opened unless isTransactionSave() returns true and a container is found.
        if (isTransactionSave()) {
            AddonScreen containerScreen = getContainerScreen();
            if (containerScreen != null) {
                // Replacing R.id.activity_container and adding the transaction to the back stack
                // under name lets a later popBackStack bring back the replaced screen.
                containerScreen.getChildFragmentManager().beginTransaction()
                        .replace(R.id.activity_container, fragment, name)
                        .addToBackStack(name)
                        .commit();
            }
        }
    }

    @Override
    protected @Nullable String getGtmValue() {
        return "appmode_game_profile";
    }
}
