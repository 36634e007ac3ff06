/*
 * Hosts a swipeable pager backed by a TankstellenListPagerAdapter in a car-mode tab, and lets
 * callers switch pages or lock paging during edit mode. The adapter is created in onCreate and
 * attached in init, which onCreateView runs after inflating the layout. The shared
 * CleverTankenManager is taken in onAttach and dropped in onDetach. A start-on-favorites flag is
 * read once from the arguments.
 */
package cz.beldavik.oneapp.clevertanken.ct.mirrorlink.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;
import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.adapter.TankstellenListPagerAdapter;
import cz.beldavik.oneapp.clevertanken.ct.views.TankstellenViewPager;

public class MirrorLinkContainerFragment extends CarModeTabContent {

    public static final String TAG = "MirrorLinkContainerFragment";

    /*package*/ CleverTankenManager mActivity;
    /*package*/ ViewHolder mViews;
    /*package*/ TankstellenListPagerAdapter mAdapter;
    /*package*/ boolean switchToFavoriteList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the child fragment manager because the adapter's pages are managed inside this
        // fragment; it is created here so that init finds it ready.
        mAdapter = new TankstellenListPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = CleverTankenManager.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tab_tankstelle, container, false);
        mViews = new ViewHolder(view);
        init();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void init() {
        mViews.viewPager.setAdapter(mAdapter);

        // The flag defaults to false when the key holds no boolean; clearing the arguments
        // afterwards keeps a recreated view from applying it again.
        if (getArguments() != null && getArguments().containsKey("extra.start.on.favorites.list")) {
            switchToFavoriteList = getArguments().getBoolean("extra.start.on.favorites.list", false);
            // clear the flag
            getArguments().clear();
        }

        mViews.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Scrolls to the page at index with animation; it needs onCreateView to have run first,
     * because mViews is set there.
     */
    public void switchTo(int index) {
        mViews.viewPager.setCurrentItem(index, true);
    }

    public void notifyFavoritesChanged() {

    }

    public void updatePriceThreshold() {

    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onNewArgs(@NonNull Bundle args) {

    }

    @Override
    public void onEditAvailabilityChanged(boolean editAvailable) {

    }

    public void refreshComplete() {
        final CleverTankenManager act = mActivity;

        // Returns early once the fragment is detached, since onDetach sets mActivity to null.
        if (act == null) {
            return;
        }

    }

    public void toggleEditMode(boolean isEditMode) {
        // Paging is the inverse of edit mode, so toggleEditMode(true) calls
        // setPagingEnabled(false).
        mViews.viewPager.setPagingEnabled(!isEditMode);
    }

    private static class ViewHolder {

        protected TankstellenViewPager viewPager;

        public ViewHolder(View view) {
            // The layout's view_pager must be a TankstellenViewPager, or this cast throws
            // ClassCastException.
            viewPager = (TankstellenViewPager) view.findViewById(R.id.view_pager);
        }
    }
}
