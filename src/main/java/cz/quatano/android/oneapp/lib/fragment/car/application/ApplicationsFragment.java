/*
 * Shows launchable addons as vertically paged launcher pages inside the car home screen.
 * onViewCreated builds the pager and its adapter, starts a favorites loader whose results filter
 * the adapter, restores the saved page, and turns edit mode off in both the adapter and a parent
 * CarHomeFragment. Between onResume and onPause the adapter is resumed, and the fragment listens
 * to the CarActivity for addon behaviour changes and passes them on to the adapter. onPause also
 * saves the current page into the arguments.
 */
package cz.quatano.android.oneapp.lib.fragment.car.application;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.adapter.CarAddonLaunchersPagerAdapter;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.fragment.car.CarHomeFragment;
import cz.quatano.android.oneapp.lib.loader.FavoritesCursorLoader;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

/**
 * Fragment used to display launcher addons in a list pages.
 */

public class ApplicationsFragment extends CarBaseFragment implements CarActivity.AddonBehaviorChangeListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The page is kept in the arguments rather than in saved state, so it survives the view being
     * destroyed and rebuilt while this instance lives, as happens when CarHomeFragment detaches
     * and reattaches it on a tab switch.
     */
    private static final String ARG_PAGER_POSITION = "pagerPosition";

    private CarAddonLaunchersPagerAdapter mAdapter;
    private VerticalPagerBundle mViewPager;


    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.car_fragment_applications, container, false);
    }

    @Override
    public void onDestroyView() {
        // destroy view
        super.onDestroyView();
        mViewPager = null;
    }

    /**
     * Must run after mViewPager and mAdapter are set. Every view creation leaves edit mode:
     * swiping and the scroll bar come on, the parent's tabs and exit button are reshown, and the
     * adapter leaves edit mode. The parent step applies only when this fragment is nested in a
     * CarHomeFragment.
     */
    private void updateUi() {
        mViewPager.showScrollBar(true);
        mViewPager.setSwipingAllowed(true);
        final Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof CarHomeFragment) {
            ((CarHomeFragment) parentFragment).setupUiToEditMode(false);
        }
        mAdapter.setEditMode(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = view.findViewById(R.id.applications_pager);

        // create adapter / pager
        mAdapter = new CarAddonLaunchersPagerAdapter(getContext(), getChildFragmentManager(), null);

        mViewPager.setPageTransformer(true, new CarHomeScreenPageTransformer());
        mViewPager.setAdapter(mAdapter);

        // LoaderManager reuses an existing loader with the same id, so after a view rebuild the
        // loader is reconnected rather than restarted, and its last result can be delivered to
        // onLoadFinished again.
        getLoaderManager().initLoader(753, null, this);

        // initial position provided on fragment init
        final int position = getArguments().getInt(ARG_PAGER_POSITION, 0);
        // Example: the user is on page 2 when the widgets tab is chosen, so onPause stores 2 and
        // the pager opens on page 2 after reattach. Without a stored value the pager opens on page
        // 0.
        mViewPager.setCurrentItem(position);

        updateUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with mAdapter.pause() in onPause.
        mAdapter.resume();

        // Register for behavior changes events
        if (getActivity() != null && getActivity() instanceof CarActivity) {
            ((CarActivity) getActivity()).addAddonBehaviorChangeListener(this);
        }
    }

    @Override
    public void onPause() {

        // Unregister for addon behavior changes events
        if (getActivity() != null && getActivity() instanceof CarActivity) {
            ((CarActivity) getActivity()).removeAddonBehaviorChangeListener(this);
        }

        // also unregister from main adapter
        mAdapter.pause();

        // The guard is needed because onDestroyView sets mViewPager to null.
        if (mViewPager != null) {
            getArguments().putInt(ARG_PAGER_POSITION, mViewPager.getCurrentItem());
        }

        super.onPause();
    }

    // - CarActivity.AddonBehaviorChangeListener -----------------------------------------------------------------------------------------------------------

    @Override
    public void onDisableMibOnlyAddons(boolean disabled) {
        // The null checks cover calls that arrive before onViewCreated has created the adapter.
        if (mAdapter != null) {
            mAdapter.setDisableMibAddons(disabled);
        }
    }

    @Override
    public void onDisableEdits(boolean disabled) {
        if (mAdapter != null) {
            mAdapter.setDisableEditAddons(disabled);
        }
    }

    // - LoaderCallbacks -----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        return new FavoritesCursorLoader(getContext());
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        // The cursor itself is not used; the action list comes from the loader, and it is dropped
        // when no adapter exists yet.
        if (loader != null && loader instanceof FavoritesCursorLoader) {
            final String[] actions = ((FavoritesCursorLoader) loader).getActions();
            if (mAdapter != null) {
                mAdapter.setFiltered(actions);
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_apps";
    }
}
