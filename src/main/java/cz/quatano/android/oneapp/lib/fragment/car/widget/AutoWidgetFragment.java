/*
 * Shows the user's widget pages in a vertical pager fed by a cursor of page ids sorted by
 * position, and toggles an edit mode with a bottom button. Two loaders cooperate: one keeps the
 * adapter's cursor current, and the other, started only when init got a non-empty widget class,
 * finds that widget's page, scrolls there once and is destroyed. Edit mode and the pager position
 * live in the fragment arguments; onPause stores the position and the next view creation restores
 * it on the first non-empty load. Leaving edit mode deletes empty pages, and entering it appends
 * one empty page.
 */
package cz.quatano.android.oneapp.lib.fragment.car.widget;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.navigationbutton.BottomNavigationButton;
import cz.quatano.android.oneapp.addonlib.screen.BaseFragment;
import cz.quatano.android.oneapp.carverticalviewpager.AutoVerticalViewPager;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.auto.AutoUserWidgetPagesCursorPagerAdapter;
import cz.quatano.android.oneapp.lib.data.car.UserWidgetPageUtils;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.loader.WidgetsPageLoader;

public class AutoWidgetFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_EDIT_MODE = "editMode";
    private static final String ARG_PAGER_POSITION = "pagerPosition";
    private static final String ARG_WIDGET_CLASS = "widgetClass";
    /**
     * Gets the instance of this fragment; a non-empty widget class makes it scroll to that widget's page
     *
     * @return the instance of this fragment
     */
    public static AutoWidgetFragment init(@Nullable String widgetClass) {
        AutoWidgetFragment fragment = new AutoWidgetFragment();
        final Bundle bundle = new Bundle();
        // A null or empty class is stored as is; onViewCreated then skips the position lookup.
        bundle.putString(ARG_WIDGET_CLASS, widgetClass);
        fragment.setArguments(bundle);
        return fragment;
    }

    private BottomNavigationButton mEditButton;
    /**
     * Pager item to restore on the next non-empty load; -1 means nothing to restore.
     */
    int mSavedPagerPosition;
    AutoVerticalViewPager mViewPager;
    private AutoUserWidgetPagesCursorPagerAdapter mAdapter;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacksWidgets = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
            // Only the _id column is read, ordered by the page position ascending, so pager item
            // order follows page position.
            return new CursorLoader(getContext(), UserWidgetPageEntry.CONTENT_URI, new String[] {"_id"}, null, null, "position ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor is never swapped in, so the adapter keeps its previous pages
            // and the saved position waits for a non-empty load.
            if (mAdapter != null && data != null && data.moveToFirst()) {
                mAdapter.swapCursor(data);

                if (mSavedPagerPosition >= 0) {
                    mViewPager.setCurrentItem(mSavedPagerPosition);
                    // Cleared after one use so later reloads of the same data do not jump back to
                    // it.
                    mSavedPagerPosition = -1;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // void
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacksWidgetPosition = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
            final String widgetClass = getArguments().getString(ARG_WIDGET_CLASS);
            // The class is removed after reading, so a later onViewCreated finds it empty and does
            // not start the lookup again.
            getArguments().remove(ARG_WIDGET_CLASS);
            return new WidgetsPageLoader(getActivity(), widgetClass);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            final WidgetsPageLoader widgetsPageLoader = (WidgetsPageLoader) loader;
            if (widgetsPageLoader.isPositionValid()) {
                // The target page is posted to the pager's queue, and the saved position is
                // cleared so the other loader's restore cannot override this scroll.
                mViewPager.post(() -> mViewPager.setCurrentItem(widgetsPageLoader.getPosition()));
                mSavedPagerPosition = -1;
                // Destroyed after the first valid position, so later data changes do not scroll
                // again; an invalid result keeps the loader alive.
                getLoaderManager().destroyLoader(R.id.loader_widgets_position);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // void
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.auto_fragment_widgets, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener and view references so the detached views are not held past
        // onDestroyView.
        mEditButton.setOnClickListener(null);
        mViewPager = null;
        mEditButton = null;
    }

    private void onEditClick() {
        boolean editMode = false;
        // Turns edit mode on only when it is off and the button is visible; every other case turns
        // it off. For example, off with a hidden button stays off and still deletes empty pages.
        if (!getArguments().getBoolean(ARG_EDIT_MODE, false) && mEditButton.getVisibility() == View.VISIBLE) {
            editMode = true;
        }
        getArguments().putBoolean(ARG_EDIT_MODE, editMode);
        updateUi();

        if (!editMode) {
            UserWidgetPageUtils.deleteEmptyPagesAsync(getContext());
        } else {
            UserWidgetPageUtils.addSingleEmptyPageAtEndAsync(getContext());
        }
    }

    private void updateUi() {
        final boolean editMode = getArguments().getBoolean(ARG_EDIT_MODE, false);

        if (editMode) {
            mEditButton.setImageAndBackground(getResources().getDrawable(R.drawable.icon_ok), getResources().getColor(R.color.green));
        } else {
            mEditButton.setImageAndBackground(getResources().getDrawable(R.drawable.icon_edit), getResources().getColor(R.color.ripple_default));
        }

        // Needs mAdapter, so updateUi may only run after onViewCreated created it.
        mAdapter.setEditMode(editMode);
    }

    @Override
    public boolean onBackPressed() {
        if (isResumed()) {
            // While resumed and editing, back leaves edit mode and is consumed instead of closing
            // the screen.
            if (getArguments().getBoolean(ARG_EDIT_MODE, false)) {
                onEditClick();
                return true;
            }
        }

        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (AutoVerticalViewPager) view.findViewById(R.id.applications_pager);
        mEditButton = (BottomNavigationButton) view.findViewById(R.id.btn_edit_favorites);
        mEditButton.setOnClickListener(this);
        mViewPager.showMarginStartEuqalToScrollBar(true);
        mAdapter = new AutoUserWidgetPagesCursorPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        // Position stored by onPause, or -1 on the first creation.
        mSavedPagerPosition = getArguments().getInt(ARG_PAGER_POSITION, -1);
        updateUi();

        // The widgets loader always runs; the position loader is added only for a requested widget
        // class.
        getLoaderManager().initLoader(R.id.loader_widgets, null, mCallbacksWidgets);

        if (!TextUtils.isEmpty(getArguments().getString(ARG_WIDGET_CLASS))) {
            getLoaderManager().initLoader(R.id.loader_widgets_position, null, mCallbacksWidgetPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        if (mViewPager != null) {
            // The current page is kept in the arguments for the next onViewCreated.
            getArguments().putInt(ARG_PAGER_POSITION, mViewPager.getCurrentItem());
        }

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.btn_edit_favorites) {
            onEditClick();
        }
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    protected String getGtmValue() {
        return "aa_widgets";
    }

    public void onWidgetsPageChange(final boolean pageChanged) {
    }

}
