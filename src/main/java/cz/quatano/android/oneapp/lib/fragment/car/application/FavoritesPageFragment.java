/*
 * Shows a grid of favorite launcher buttons on a car page. A placeholder frame is returned at once
 * and the grid page is inflated asynchronously; once it is attached, a cursor loader starts, and
 * its result replaces the entry and action arrays. updateView brings the grid in line with those
 * arrays and with the edit-mode and disable flags. It creates buttons on the first pass and stores
 * each button's last rendered state in view tags, so later passes only redraw what changed. Clicks
 * either open the chooser for an empty slot in edit mode or start the matching screen component;
 * erasing, or an action that resolves to no single component, clears the action and saves it on a
 * background thread.
 */
package cz.quatano.android.oneapp.lib.fragment.car.application;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.addon.component.screen.CarScreenComponent;
import cz.quatano.android.oneapp.lib.data.car.FavoriteLaunchersUtils;
import cz.quatano.android.oneapp.lib.data.db.car.FavoriteLauncherEntry;
import cz.quatano.android.oneapp.lib.fragment.BaseCoreFragment;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.loader.FavoritesCursorLoader;
import cz.quatano.android.oneapp.lib.ui.CenterGridLayout;
import cz.quatano.android.oneapp.lib.ui.DashboardWidgetButton;

import java.util.List;

import timber.log.Timber;

/**
 * {@link CarBaseFragment} implementation
 * Fragment to view favorite launchers
 */
public class FavoritesPageFragment extends CarBaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, RefreshableFragmentPagerAdapter.UpdatablePage,
        CarActivity.AddonBehaviorChangeListener {

    /**
     * Null until the async inflation finishes and again after onDestroyView; updateView does
     * nothing while it is null.
     */
    private CenterGridLayout mGridLayout;
    private Drawable mAddIcon;
    /**
     * Page-wide edit mode; each button keeps the mode it last showed in its tag_mode tag, and
     * updateView compares the two.
     */
    private boolean mEditMode;
    private ProgressBar mProgressBar;

    /**
     * Lets an inflation callback that arrives after the view is gone skip touching the grid and
     * starting the loader.
     */
    private boolean mDestroyView = false;

    /**
     * Six empty slots until the loader delivers; updateView walks this array's length, so it sets
     * how many buttons the grid gets.
     */
    private FavoriteLauncherEntry[] mFavoriteEntries = new FavoriteLauncherEntry[6];
    /**
     * Handed to ChooseFavoriteFragment when an empty slot is picked in edit mode.
     */
    private String[] mFavoriteActions = new String[6];

    /**
     * When true, buttons whose component reports isMibOnly are disabled and their clicks start
     * nothing.
     */
    private boolean mDisableMibLaunchers;
    /**
     * Same as above, for components that report isEditOnly.
     */
    private boolean mDisableEditLaunchers;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Shown on empty slots; it is loaded again each time the view is created.
        mAddIcon = ContextCompat.getDrawable(getContext(), R.drawable.btn_add_favorite);

        // Returned immediately; it holds the progress bar, and the real page is added to it later.
        final FrameLayout view = (FrameLayout) inflater.inflate(R.layout.car_fragment_async_page_loader,
                container, false);

        mDestroyView = false;
        final FavoritesPageFragment fragment = this;
        // The callback runs after background inflation and may come after onDestroyView, hence the
        // flag check.
        new AsyncLayoutInflater(inflater.getContext()).inflate(R.layout.car_fragment_favorites_page, view,
                (view1, resid, parent1) -> {
                    if (!fragment.mDestroyView) {
                        mGridLayout = (CenterGridLayout) view1.findViewById(R.id.grid_layout);
                        // Looked up in the outer frame, not in the inflated page.
                        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);

                        // Index 0 places the page beneath the frame's existing children.
                        parent1.addView(view1, 0);

                        // The loader starts only once the grid exists, so the updateView in
                        // onLoadFinished has a grid to fill.
                        getLoaderManager().initLoader(R.id.loader_favorites, null, fragment);
                    }
                });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Set before the superclass call so a pending inflation callback is ignored.
        mDestroyView = true;
        super.onDestroyView();
        mGridLayout = null;
        mProgressBar = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the current arrays and flags to the grid when the page returns.
        updateView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The loader id and arguments are ignored; a single loader type serves this page.
        return new FavoritesCursorLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The data is read from the loader's getEntries and getActions, not from the cursor passed
        // in.
        if (loader != null && loader instanceof FavoritesCursorLoader) {
            FavoritesCursorLoader cursorLoader = (FavoritesCursorLoader) loader;
            final FavoriteLauncherEntry[] entries = cursorLoader.getEntries();
            final String[] actions = cursorLoader.getActions();

            // If either result is null, the previous arrays stay, so entries and actions are
            // always replaced together.
            if (entries != null && actions != null) {
                mFavoriteEntries = entries;
                mFavoriteActions = actions;
                updateView();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Button i shows entry i. A slot is redrawn only when its entry differs by id or action, or
     * when a disable flag changed since it was last drawn. Mode changes are applied after that,
     * per button.
     */
    private void updateView() {
        if (mGridLayout != null && mFavoriteEntries != null) {
            mProgressBar.setVisibility(View.GONE);

            for (int i = 0; i < mFavoriteEntries.length; i++) {
                FavoriteLauncherEntry entry = mFavoriteEntries[i];

                // The cast relies on every grid child having been added by this method.
                DashboardWidgetButton button = (DashboardWidgetButton) mGridLayout.getChildAt(i);
                // First pass for this slot: the button starts hidden and without an erase control
                // until the state below is applied.
                if (button == null) {
                    button = new DashboardWidgetButton(getContext());
                    button.setEraseVisible(false);
                    button.setVisibility(View.INVISIBLE);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // State is read from tags rather than fields, so the click acts on
                            // what this button last displayed.
                            FavoriteLauncherEntry entry = (FavoriteLauncherEntry) view.getTag(R.id.tag_entry);
                            Boolean mode = (Boolean) view.getTag(R.id.tag_mode);
                            final boolean editMode = mode != null ? mode : false;

                            Boolean disableMib = (Boolean) view.getTag(R.id.tag_disabled_mib);
                            disableMib = disableMib != null ? disableMib : false;

                            Boolean disableEdit = (Boolean) view.getTag(R.id.tag_disabled_edit);
                            disableEdit = disableEdit != null ? disableEdit : false;

                            if (entry != null) {
                                // Edit mode on an empty slot opens the chooser for that entry id
                                // and passes all current actions.
                                if (editMode && entry.getAction() == null) {
                                    if (getCarActivity() != null) {
                                        getCarActivity().replaceFragments(new int[]{R.id.car_content_container},
                                                new BaseCoreFragment[]{
                                                        ChooseFavoriteFragment.newInstance(entry.getId(), mFavoriteActions)},
                                                null, true, null);
                                    }
                                } else if (!editMode && entry.getAction() != null) {
                                    // Outside edit mode, a filled slot starts the first component
                                    // found for its action, unless a disable flag stored on the
                                    // button matches that component.
                                    List<CarScreenComponent> components = App.getInstance().getAddonManager()
                                            .getCarScreenManager()
                                            .findComponents(entry.getAction());

                                    if (components != null && !components.isEmpty()) {
                                        // Example: disableMib true and isMibOnly true make this
                                        // false, so nothing starts.
                                        if (!disableMib || !components.get(0).isMibOnly()) {
                                            if (!disableEdit || !components.get(0).isEditOnly()) {
                                                Intent intent = new Intent(view.getContext(),
                                                        components.get(0).getScreenClass())
                                                        .setAction(Intent.ACTION_MAIN);
                                                App.getInstance().getAddonManager().startScreen(intent);
                                            }
                                        }

                                    }

                                }
                            }
                        }
                    });
                    // Erase acts only in edit mode and only on a filled slot.
                    button.setOnEraseClickListener(new DashboardWidgetButton.OnEraseListener() {
                        @Override
                        public void onEraseClick(DashboardWidgetButton view) {
                            FavoriteLauncherEntry entry = (FavoriteLauncherEntry) view.getTag(R.id.tag_entry);
                            Boolean mode = (Boolean) view.getTag(R.id.tag_mode);
                            final boolean editMode = mode != null ? mode : false;

                            if (entry != null && entry.getAction() != null && editMode) {
                                // The stored favorite is updated off the UI thread. getContext is
                                // checked before the thread starts, and the application context is
                                // passed so the thread does not rely on the fragment staying attached.
                                final Context context = getContext();
                                if (context != null) {
                                    // The tag entry is the same object stored from
                                    // mFavoriteEntries, so the cleared action also shows there,
                                    // and the null tag makes the next updateView treat the slot as
                                    // changed.
                                    entry.setAction(null);
                                    view.setTag(R.id.tag_entry, null);
                                    final Context appContext = context.getApplicationContext();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FavoriteLaunchersUtils.updateFavorite(appContext, entry);
                                        }
                                    }).start();
                                }

                            }
                        }
                    });

                    // Inserting at i keeps the child index equal to the slot index, which
                    // getChildAt(i) depends on.
                    mGridLayout.addView(button, i);
                }

                // These are the entry, mode and flags this button last rendered.
                final FavoriteLauncherEntry buttonEntry = (FavoriteLauncherEntry) button.getTag(R.id.tag_entry);

                Boolean mode = (Boolean) button.getTag(R.id.tag_mode);
                final boolean buttonEditMode = mode != null ? mode : false;

                Boolean disableMib = (Boolean) button.getTag(R.id.tag_disabled_mib);
                disableMib = disableMib != null ? disableMib : false;

                Boolean disableEdit = (Boolean) button.getTag(R.id.tag_disabled_edit);
                disableEdit = disableEdit != null ? disableEdit : false;

                // The slot is redrawn only when its contents or either disable flag differ from
                // what the button shows.
                if (!equals(entry, buttonEntry) || disableMib != mDisableMibLaunchers
                        || disableEdit != mDisableEditLaunchers) {

                    if (entry != null && entry.getAction() != null) {
                        List<CarScreenComponent> components = App.getInstance()
                                .getAddonManager()
                                .getCarScreenManager()
                                .findComponents(entry.getAction());

                        // The slot is shown only with exactly one matching component; zero or
                        // several clear the stored action instead.
                        if (components != null && components.size() == 1) {
                            button.setTag(R.id.tag_entry, entry);
                            button.setTag(R.id.tag_disabled_mib, mDisableMibLaunchers);
                            button.setTag(R.id.tag_disabled_edit, mDisableEditLaunchers);

                            CarScreenComponent component = components.get(0);

                            button.setTitle(component.getScreenLabel(getContext()));
                            button.setImageDrawable(component.getScreenIcon(getContext()));
                            // Erase visibility follows the mode recorded on the button; the block
                            // after this one updates it if the page mode differs.
                            button.setEraseVisible(buttonEditMode);
                            button.setVisibility(View.VISIBLE);


                            // && binds tighter than ||, so the button is disabled when either flag
                            // is set together with the matching component property.
                            if (mDisableMibLaunchers && component.isMibOnly() ||
                                    mDisableEditLaunchers  && component.isEditOnly()) {
                                button.setEnabled(false);
                            } else {
                                button.setEnabled(true);
                            }

                        } else {
                            // Only the case of several components is logged. The tags are left
                            // unchanged, so the cleared entry no longer matches them and is
                            // redrawn on the next pass.
                            if (components != null && components.size() > 1) {
                                Timber.e("Multiple registered components for favorite action %s",
                                        entry.getAction());
                            }

                            final Context context = getContext();
                            if (context != null) {
                                entry.setAction(null);
                                final Context appContext = context.getApplicationContext();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FavoriteLaunchersUtils.updateFavorite(appContext, entry);
                                    }
                                }).start();
                            }

                        }
                    } else {
                        // With no action, the slot is an add button that is visible only in edit
                        // mode.
                        button.setTag(R.id.tag_entry, entry);
                        button.setTag(R.id.tag_disabled_mib, mDisableMibLaunchers);
                        button.setTag(R.id.tag_disabled_edit, mDisableEditLaunchers);
                        button.setEnabled(true);
                        button.setTitle(null);
                        button.setImageDrawable(mAddIcon);
                        button.setEraseVisible(false);
                        button.setVisibility(buttonEditMode ? View.VISIBLE : View.INVISIBLE);
                    }
                }

                // On a mode change, filled slots toggle their erase control and empty slots toggle
                // their visibility.
                if (buttonEditMode != mEditMode) {
                    button.setTag(R.id.tag_mode, mEditMode);

                    if (entry != null && entry.getAction() != null) {
                        button.setEraseVisible(mEditMode);
                    } else {
                        button.setVisibility(mEditMode ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }

            mGridLayout.invalidate();
        }
    }

    /**
     * Two entries match only when both are null, or both have non-null equal ids and equal
     * actions; TextUtils.equals treats two null actions as equal. Example: id 3 with a null action
     * matches id 3 with a null action, while any null id never matches, so such a slot is redrawn
     * on every pass.
     */
    private boolean equals(FavoriteLauncherEntry entry1, FavoriteLauncherEntry entry2) {
        if (entry1 == null && entry2 == null) {
            return true;
        } else if (entry1 == null || entry2 == null) {
            return false;
        } else {
            return entry1.getId() != null && entry2.getId() != null && entry1.getId().equals(entry2.getId())
                    && TextUtils.equals(entry1.getAction(), entry2.getAction());

        }
    }

    /**
     * Each setter stores its flag and redraws right away, so buttons reflect it without waiting
     * for the loader.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        updateView();
    }

    @Override
    public void onDisableMibOnlyAddons(boolean disabled) {
        mDisableMibLaunchers = disabled;
        updateView();
    }

    @Override
    public void onDisableEdits(boolean disabled) {
        mDisableEditLaunchers = disabled;
        updateView();
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    /**
     * Adapter-driven updates are ignored; refreshes come from the loader, onResume and the
     * setters.
     */
    @Override
    public <D> void update(D dataObject) {

    }
}
