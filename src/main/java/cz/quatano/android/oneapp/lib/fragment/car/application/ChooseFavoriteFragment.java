/*
 * A full-screen chooser for replacing one favorite slot, with a vertical pager of filtered
 * launcher pages and a close button. The favorite id and the filter array come from the arguments.
 * If the id is missing or negative, no adapter is built and onResume closes the screen. The pager
 * position is saved into the arguments on pause and restored when the view is created. The
 * fragment listens to addon behavior changes only while resumed, and disabling edits closes it.
 */
package cz.quatano.android.oneapp.lib.fragment.car.application;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.adapter.CarAddonFilteredLaunchersPagerAdapter;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

public class ChooseFavoriteFragment extends CarBaseFragment implements View.OnClickListener,
        CarActivity.AddonBehaviorChangeListener {
    private static final String ARG_FAVORITE_ID = "favoriteId";
    private static final String ARG_PAGER_POSITION = "pagerPosition";
    private static final String ARG_FILTER_FAVORITE = "filtered";

    @Nullable
    private CarAddonFilteredLaunchersPagerAdapter mAdapter;
    private VerticalPagerBundle mViewPager;
    private View mCloseBtn;

    public static ChooseFavoriteFragment newInstance(final long favoriteId, final String[] filtered) {
        ChooseFavoriteFragment fragment = new ChooseFavoriteFragment();
        fragment.getArguments().putLong(ARG_FAVORITE_ID, favoriteId);
        fragment.getArguments().putStringArray(ARG_FILTER_FAVORITE, filtered);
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
        mCloseBtn.setOnClickListener(null);
        mViewPager = null;
        mCloseBtn = null;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = (VerticalPagerBundle) view.findViewById(R.id.applications_pager);
        mCloseBtn = view.findViewById(R.id.btn_close);
        mCloseBtn.setOnClickListener(this);

        // -1 marks a missing id; only non-negative ids build the adapter.
        long favoriteId = getArguments().getLong(ARG_FAVORITE_ID, -1);
        if (favoriteId >= 0) {
            String[] filteredAddons = getArguments().getStringArray(ARG_FILTER_FAVORITE);
            mAdapter = new CarAddonFilteredLaunchersPagerAdapter(getContext(), getChildFragmentManager(),
                    filteredAddons, favoriteId);

            mViewPager.setPageTransformer(true, new CarHomeScreenPageTransformer());
            mViewPager.setAdapter(mAdapter);

            // Saved by onPause; it defaults to the first page.
            int position = getArguments().getInt(ARG_PAGER_POSITION, 0);
            // Restores the page only if it is still in range; with two pages, a saved position of
            // 2 is ignored and the pager stays on the first page.
            if (mAdapter.getCount() > position) {
                mViewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdapter != null) {
            mAdapter.resume();
        } else {
            // no valid favorite id, close the screen
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // onClick ignores its view argument, so null is enough to trigger the close.
                    ChooseFavoriteFragment.this.onClick(null);
                }
            });
        }

        if (getCarActivity() != null) {
            // Paired with the removal in onPause, so callbacks arrive only while the fragment is
            // resumed.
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
                int position = mViewPager.getCurrentItem();
                // Kept in the arguments so that a recreated view can return to the same page.
                getArguments().putInt(ARG_PAGER_POSITION, position);
            }
        }

        super.onPause();
    }

    @Override
    public void onClick(final View v) {
        if (getCarActivity() != null) {
            getCarActivity().onBackPressed();
        }
    }

    @Override
    public void onDisableMibOnlyAddons(final boolean disable) {

    }

    @Override
    public void onDisableEdits(final boolean disable) {
        // Only turning edits on to disabled closes the chooser; re-enabling them does nothing
        // here.
        if (disable && getCarActivity() != null) {
            getCarActivity().onBackPressed();
        }
    }

    @Override
    @Nullable
    protected String getGtmValue() {
        return null;
    }
}
