/*
 * Lets the user pick a widget for one slot of a page. The page id, slot position and big-widget
 * flag travel in the arguments, and a UsedWidgetsLoader reports the widgets already in use. On the
 * first result with a valid page and slot, it builds a WidgetsPagerAdapter and restores the pager
 * position saved by onPause; every result then filters the adapter by the loader's unique keys.
 * Without an adapter it closes, as does the close button or an edit disable from the car activity,
 * all through the activity's back press. Adapter resume and pause follow the fragment's, and the
 * addon listener is registered only while resumed.
 */
package cz.quatano.android.oneapp.lib.fragment.car.widget;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.adapter.WidgetsPagerAdapter;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.loader.UsedWidgetsLoader;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

public class ChooseWidgetFragment extends CarBaseFragment implements View.OnClickListener, CarActivity.AddonBehaviorChangeListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String ARG_PAGE_ID = "pageId";
    private static final String ARG_WIDGET_POSITION = "widgetPosition";
    private static final String ARG_PAGER_POSITION = "pagerPosition";
    private static final String ARG_BIG_WIDGETS = "bigWidgets";
    private VerticalPagerBundle mViewPager;
    private TextView mTextAdd;
    private View mClose;
    @Nullable
    private WidgetsPagerAdapter mAdapter;

    /**
     * @param pageId id of the page
     * @return the instance of this fragment
     */
    public static ChooseWidgetFragment getInstance(final long pageId, final int widgetPosition, final boolean bigWidgets) {
        ChooseWidgetFragment fragment = new ChooseWidgetFragment();
        fragment.getArguments().putLong(ARG_PAGE_ID, pageId);
        fragment.getArguments().putInt(ARG_WIDGET_POSITION, widgetPosition);
        fragment.getArguments().putBoolean(ARG_BIG_WIDGETS, bigWidgets);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_fragment_choose_favorite, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mAdapter is cleared with the views, so the next view creation builds a fresh adapter for
        // its new pager on the first load.
        mClose.setOnClickListener(null);
        mViewPager = null;
        mTextAdd = null;
        mClose = null;
        mAdapter = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (VerticalPagerBundle) view.findViewById(R.id.applications_pager);
        mTextAdd = (TextView) view.findViewById(R.id.txt_add_favorites);
        mClose = view.findViewById(R.id.btn_close);
        mClose.setOnClickListener(this);
        mTextAdd.setVisibility(View.INVISIBLE);

        // onCreateLoader builds the used-widgets loader, and each of its results arrives in
        // onLoadFinished.
        getLoaderManager().initLoader(999, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdapter != null) {
            // An adapter created later in onLoadFinished is resumed there if the fragment is
            // already resumed.
            mAdapter.resume();
        }

        if (getCarActivity() != null) {
            // Registered in onResume and removed in onPause, so edit-disable events are handled
            // only while resumed.
            getCarActivity().addAddonBehaviorChangeListener(this);
        }
    }

    @Override
    public void onPause() {
        if (getCarActivity() != null) {
            getCarActivity().removeAddonBehaviorChangeListener(this);
        }

        if (mAdapter != null) {
            mAdapter.pause();

            if (mViewPager != null) {
                // The pager position is saved only when an adapter exists, so the restore in
                // onLoadFinished always refers to a built pager.
                getArguments().putInt(ARG_PAGER_POSITION, mViewPager.getCurrentItem());
            }
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (getCarActivity() != null) {
            // The view is not used, which lets onLoadFinished call onClick(null) to close the
            // screen.
            getCarActivity().onBackPressed();
        }
    }

    @Override
    public void onDisableEdits(boolean disabled) {
        // Disabling edits closes the picker; enabling them does nothing.
        if (disabled && getCarActivity() != null) {
            getCarActivity().onBackPressed();
        }
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    protected String getGtmValue() {
        return "carmode_widgets_choose";
    }

    @Override
    public void onDisableMibOnlyAddons(boolean disabled) {

    }

    /**
     * Creates the widgets adapter on the first load and filters out the widgets already in use.
     * Closes the screen when no adapter could be created.
     *
     * @param loader The loader that has finished.
     * @param data   The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results arriving after onDestroyView (mViewPager null) or from another loader are
        // ignored.
        if (loader != null && loader instanceof UsedWidgetsLoader && mViewPager != null) {
            if (mAdapter == null) {
                long pageId = getArguments().getLong(ARG_PAGE_ID, -1);
                int widgetPosition = getArguments().getInt(ARG_WIDGET_POSITION, -1);
                boolean bigWidgets = getArguments().getBoolean(ARG_BIG_WIDGETS);

                // The -1 defaults fail this check, so a missing page id or slot never builds an
                // adapter and the screen closes below.
                if (pageId >= 0 && widgetPosition >= 0) {
                    mAdapter = new WidgetsPagerAdapter(getContext(), getChildFragmentManager(), pageId, widgetPosition, bigWidgets);
                    mViewPager.setPageTransformer(true, new CarHomeScreenPageTransformer());
                    mViewPager.setAdapter(mAdapter);

                    if (isResumed()) {
                        mAdapter.resume();
                    }

                    int position = getArguments().getInt(ARG_PAGER_POSITION, 0);
                    // The saved position is applied only if it is within the page count; with 3
                    // pages a saved position of 3 leaves the pager on its default item.
                    if (mAdapter.getCount() > position) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            }

            if (mAdapter != null) {
                // Filtering runs on every result, including the one that created the adapter, so
                // newly used widgets drop out of the list.
                mAdapter.setFiltered(((UsedWidgetsLoader) loader).getUniqueKeys());
            } else {
                // No adapter means invalid arguments, so the screen closes through the activity's
                // back press.
                onClick(null);
            }
        }
    }

    /**
     * Creates the loader of the widgets already in use.
     *
     * @param id   The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; the loader gets only the big-widget flag from the
        // arguments.
        return new UsedWidgetsLoader(getContext(), getArguments().getBoolean(ARG_BIG_WIDGETS));
    }

    /**
     * Called when a previously created loader is being reset, and thus
     * making its data unavailable.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //void
    }
}
