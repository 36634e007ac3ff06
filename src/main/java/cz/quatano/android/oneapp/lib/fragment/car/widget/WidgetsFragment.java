/*
 * Shows the user's widget pages in a vertical pager fed from a cursor over UserWidgetPageEntry,
 * with an empty-state view and an edit mode that the edit and add buttons toggle. One loader keeps
 * the adapter's cursor current and decides whether the pages count as empty. A second loader,
 * started only when init received a widget class, moves the pager to the page holding that widget.
 * The edit flag and the last pager position live in the fragment arguments, so they outlive the
 * view. updateUi reads these together with the empty state to set the visibility of the button,
 * title, pager and empty container, and it passes the mode to the parent home fragment and to the
 * adapter.
 */
package cz.quatano.android.oneapp.lib.fragment.car.widget;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.quatano.android.navigationbutton.BottomNavigationButton;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.adapter.UserWidgetPagesCursorPagerAdapter;
import cz.quatano.android.oneapp.lib.data.car.UserWidgetPageUtils;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.fragment.car.CarHomeFragment;
import cz.quatano.android.oneapp.lib.loader.WidgetsPageLoader;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

/**
 * Shows the user's widget pages
 */
public class WidgetsFragment extends CarBaseFragment implements View.OnClickListener, CarActivity.AddonBehaviorChangeListener {

    private static final String ARG_EDIT_MODE = "editMode";
    private static final String ARG_PAGER_POSITION = "pagerPosition";

    private static final String ARG_WIDGET_CLASS = "widgetClass";

    VerticalPagerBundle mViewPager;
    private BottomNavigationButton mEditButton;
    private TextView mEditTitle;
    private UserWidgetPagesCursorPagerAdapter mAdapter;
    private View mEmptyContainer;
    private Button mAddWidget;
    /**
     * Page index to restore on the next cursor load. A value of -1 means the position has already
     * been set and must not be changed.
     */
    int mSavedPagerPosition;
    private boolean mEmpty;

    /**
     * Loads the user widget pages into the adapter
     */
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacksWidgets = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // All page rows sorted by their position column, so each pager index follows the
            // stored page order.
            return new CursorLoader(getActivity(),
                    UserWidgetPageEntry.CONTENT_URI, null, null,
                    null, "position ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A cursor with rows is swapped into the adapter. A null or empty cursor leaves the
            // adapter's previous cursor in place.
            if (mAdapter != null && cursor != null && cursor.moveToFirst()) {
                mAdapter.swapCursor(cursor);

                // Restores the position saved in onPause once, on the first load after the view is
                // created. Later reloads caused by content changes leave the pager where the user
                // moved it.
                if (mSavedPagerPosition >= 0) {
                    mViewPager.setCurrentItem(mSavedPagerPosition);

                    // set default value, pager position was initialized
                    mSavedPagerPosition = -1;
                }

                // Only the first row decides: the pages count as empty when
                // UserWidgetPageEntry.isEmpty holds for the lowest-positioned page.
                mEmpty = cursor.moveToFirst() && new UserWidgetPageEntry(cursor).isEmpty();
            } else {
                // No rows counts as empty, but only while an adapter exists.
                mEmpty = mAdapter != null;
            }
            updateUi();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // intentionally blank
        }
    };

    /**
     * On the creation of the fragment, we need to preset what page should be opened initially,
     * we get the widget class from argument
     */
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacksWidgetPosition = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // The class is removed from the arguments once read. Because onViewCreated starts this
            // loader only while the argument is non-empty, a recreated view does not jump back to
            // that page.
            String widgetClass = getArguments().getString(ARG_WIDGET_CLASS);
            // Discard argument
            getArguments().remove(ARG_WIDGET_CLASS);
            return new WidgetsPageLoader(getActivity(), widgetClass);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            final WidgetsPageLoader widgetPageLoader = ((WidgetsPageLoader) loader);
            if (widgetPageLoader.isPositionValid()) {
                // The jump is posted to the pager rather than run inline. mSavedPagerPosition is
                // cleared so the page loader does not overwrite this page with a saved position.
                // An invalid position leaves the loader running for later results.
                mViewPager.post(() -> mViewPager.setCurrentItem(widgetPageLoader.getPosition()));
                // Set to default value, it says that we initialized page position
                mSavedPagerPosition = -1;
                getLoaderManager().destroyLoader(R.id.loader_widgets_position);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Initialize a new fragment and set argument with the desired Page Position
     *
     * @param widgetClass - name of widgetClass that will be initially displayed
     * @return Instance of fragment
     */
    public static WidgetsFragment init(@Nullable String widgetClass) {
        WidgetsFragment fragment = new WidgetsFragment();
        Bundle b = new Bundle();
        b.putString(ARG_WIDGET_CLASS, widgetClass);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_fragment_widgets, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDisableEdits checks mEditButton for null, so it stays harmless after this point.
        // updateUi dereferences these fields without a check.
        mEditButton.setOnClickListener(null);
        mViewPager = null;
        mEditButton = null;
        mEditTitle = null;
    }

    /**
     * Change edit mode
     */
    private void onEditClick() {
        // toggle the edit mode stored in fragment arguments, unless editing is disabled
        final boolean editMode = !getArguments().getBoolean(ARG_EDIT_MODE, false)
                && getCarActivity() != null && !getCarActivity().isDisableEdit();

        // Example: off becomes on when the activity allows editing, on always becomes off, and off
        // stays off while editing is disabled.
        getArguments().putBoolean(ARG_EDIT_MODE, editMode);

        updateUi();

        // Leaving edit mode deletes empty pages and entering it appends one empty page. Both run
        // asynchronously and reach the pager through the cursor loader after updateUi has already
        // switched the controls.
        if (!editMode) {
            UserWidgetPageUtils.deleteEmptyPagesAsync(getContext());
        } else {
            UserWidgetPageUtils.addSingleEmptyPageAtEndAsync(getContext());
        }
    }

    /**
     * Update the UI mainly for easily switching the button UI between edit or normal mode
     */
    private void updateUi() {
        boolean editMode = getArguments().getBoolean(ARG_EDIT_MODE, false);
        // In edit mode the pager is always shown, even when mEmpty is set. Outside edit mode the
        // empty container replaces the pager whenever mEmpty is set.
        if (editMode) {
            mEditButton.setImageAndBackground(getResources().getDrawable(R.drawable.icon_ok),
                    getResources().getColor(R.color.green));

            mEditTitle.setVisibility(View.VISIBLE);
            mEmptyContainer.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mEditButton.setVisibility(View.VISIBLE);
        } else {
            mEditButton.setImageAndBackground(getResources().getDrawable(R.drawable.icon_edit),
                    getResources().getColor(R.color.ripple_default));

            mEditTitle.setVisibility(View.GONE);
            if (mEmpty) {
                mEmptyContainer.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
            } else {
                mEmptyContainer.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
            }

            // Outside edit mode, the visibility of the edit button is decided by onDisableEdits.
            onDisableEdits(getCarActivity() != null && getCarActivity().isDisableEdit());
        }

        // State changed -> change HomePager UI
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof CarHomeFragment) {
            ((CarHomeFragment) parentFragment).setupUiToEditMode(editMode);
        }

        // mAdapter is created in onViewCreated before the first updateUi call there.
        mAdapter.setEditMode(editMode);
    }

    @Override
    public boolean onBackPressed() {
        // Back while resumed in edit mode only leaves edit mode and consumes the event.
        if (isResumed() && getArguments().getBoolean(ARG_EDIT_MODE, false)) {
            onEditClick();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = view.findViewById(R.id.applications_pager);
        mEditButton = view.findViewById(R.id.btn_edit_favorites);
        mEditTitle = view.findViewById(R.id.title);
        mEmptyContainer = view.findViewById(R.id.empty_container);
        mAddWidget = view.findViewById(R.id.btn_add);

        mEditButton.setOnClickListener(this);
        mAddWidget.setOnClickListener(this);

        // The adapter uses the child fragment manager, so the page fragments are children of this
        // fragment.
        mAdapter = new UserWidgetPagesCursorPagerAdapter(getChildFragmentManager());

        mViewPager.setPageTransformer(true, new CarHomeScreenPageTransformer());
        mViewPager.setAdapter(mAdapter);

        // Holds -1 until the fragment has been paused once, and in that case the first load keeps
        // the pager's default page.
        mSavedPagerPosition = getArguments().getInt(ARG_PAGER_POSITION, -1);

        // This first updateUi runs with mEmpty false, so the pager stays shown until the first
        // cursor arrives.
        updateUi();
        // Initialize loader
        getLoaderManager().initLoader(R.id.loader_widgets, null, mCallbacksWidgets);
        // The position loader runs only when a non-empty widget class is still in the arguments.
        if (!TextUtils.isEmpty(getArguments().getString(ARG_WIDGET_CLASS))) {
            getLoaderManager().initLoader(R.id.loader_widgets_position, null, mCallbacksWidgetPosition);
        }
    }

    @Override
    protected @Nullable
    String getGtmValue() {
        return "carmode_widgets";
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered only while the fragment is resumed and is removed again in
        // onPause.
        if (getActivity() != null && getActivity() instanceof CarActivity) {
            ((CarActivity) getActivity()).addAddonBehaviorChangeListener(this);
        }
    }

    @Override
    public void onPause() {
        if (getActivity() != null && getActivity() instanceof CarActivity) {
            ((CarActivity) getActivity()).removeAddonBehaviorChangeListener(this);
        }

        // Save current position
        if (mViewPager != null) {
            // The page is saved in the arguments so it survives view recreation. onViewCreated
            // reads it back and the next cursor load applies it.
            getArguments().putInt(ARG_PAGER_POSITION, mViewPager.getCurrentItem());
        }

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Both the edit button and the empty-state add button toggle edit mode. From the empty
        // state this enters edit mode and appends an empty page.
        if (v.getId() == R.id.btn_edit_favorites || v.getId() == R.id.btn_add) {
            onEditClick();
        }
    }

    @Override
    public void onDisableEdits(boolean bDisabled) {
        // Ignored while no view exists.
        if (mEditButton != null) {
            boolean isInEditMode = getArguments().getBoolean(ARG_EDIT_MODE, false);

            // Disabling edits during edit mode exits edit mode first. onEditClick turns the set
            // flag off, deletes empty pages and refreshes the UI.
            if (bDisabled && isInEditMode) {
                onEditClick();
                isInEditMode = false;
            }

            // The edit button becomes INVISIBLE and keeps its layout space when edits are
            // disabled, or when the pages count as empty outside edit mode.
            mEditButton.setVisibility(bDisabled || (mEmpty  && !isInEditMode) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void onWidgetsPageChange(boolean isWidgetsPageSelected) {
        // not needed
    }

    @Override
    public void onDisableMibOnlyAddons(boolean state) {
        // not needed
    }
}
