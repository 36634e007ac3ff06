/*
 * Hosts three pages (ride, records, game) in a ViewPager, with a shared toolbar and a car
 * selection menu. onCreateView inflates the layout and installs the toolbar as the action bar.
 * onViewCreated clears stale child fragments, builds the adapter and custom tab views, and wires
 * the car selection delegate. onResume starts a sync and sets the title. Car changes are pushed to
 * every page that is a BaseCarTab, scrolling between the second and third pages fades the car menu
 * out, and a separate page listener tracks which tab is checked.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.adapter.TabAdapter;
import cz.quatano.android.oneapp.addon.drive.screen.app.tab.BaseCarTab;
import cz.quatano.android.oneapp.addon.drive.screen.app.tab.GameTab;
import cz.quatano.android.oneapp.addon.drive.screen.app.tab.RecordCarTab;
import cz.quatano.android.oneapp.addon.drive.screen.app.tab.RideCarTab;
import cz.quatano.android.oneapp.addon.drive.ui.CustomTab;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CarSelectMenuDelegate;
import cz.quatano.android.oneapp.addonlib.tools.utils.SyncLoaderHelper;
import cz.quatano.android.oneapp.lib.R;

public class MainScreen extends AppModeAddonScreen implements CarSelectMenuDelegate.CarSelectChangeListener, ViewPager.OnPageChangeListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    TabAdapter adapter;
    Toolbar mToolbar;

    /**
     * Holds -1 until the first tab has been checked.
     */
    private int mLastPosition = POSITION_UKNOWN;
    private static final int POSITION_UKNOWN = -1;

    private CarSelectMenuDelegate mCarSelectMenuDelegate;

    // ui
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate gets savedInstanceState so that it can restore what onSaveInstanceState
        // stored.
        mCarSelectMenuDelegate = new CarSelectMenuDelegate(Application.getInstance(), getLoaderManager(), getFragmentManager(), savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // remove all tabs
        if (getChildFragmentManager().getFragments() != null)
        {
            // Child fragments left from a previous view are removed before new tab fragments are
            // created, so old instances do not stay attached next to the new ones. commitNow
            // applies the removal before the adapter is built.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment each_fragment : getChildFragmentManager().getFragments()) {
                if (each_fragment != null) {
                    transaction.remove(each_fragment);
                }
            }
            transaction.commitNow();
        }

        // Tabs
        adapter = new TabAdapter(getChildFragmentManager());
        // The insertion order fixes the page positions 0, 1 and 2, which onPageScrolled relies on.
        adapter.addFragment(new RideCarTab(), getString(R.string.drive_tab_ride));
        adapter.addFragment(new RecordCarTab(), getString(R.string.drive_tab_records));
        adapter.addFragment(new GameTab(), getString(R.string.game_tab_title));

        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page's fragment alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        // This listener drives the car menu fade. Checked-tab state is handled by the listener
        // added in setupViewPagerListener.
        viewPager.addOnPageChangeListener(this);

        tabLayout.setupWithViewPager(viewPager);
        // This must run after setupWithViewPager, which creates one tab per page, so getTabAt is
        // non-null for every index below getCount.
        for (int index = 0; index < adapter.getCount(); index++) {
            CustomTab customTab= new CustomTab(getContext());
            customTab.setTexts(adapter.getPageTitle(index).toString());
            tabLayout.getTabAt(index).setCustomView(customTab);
        }
        // This runs after the custom views are set, because its listener casts each tab's custom
        // view to CustomTab.
        setupViewPagerListener();

        // Car Select
        mCarSelectMenuDelegate.setListener(this);
        mCarSelectMenuDelegate.init();
        // The toolbar is handed over only if the layout provided one.
        if (mToolbar != null) {
            mCarSelectMenuDelegate.setToolbar(mToolbar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start synchronization of records right here
        SyncLoaderHelper.synchronize(Application.getInstance());
        initActionBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The delegate's state goes into the same bundle that onCreate later passes back to it.
        mCarSelectMenuDelegate.saveInstanceState(outState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.drive_app_screen_main, container, false);

        viewPager = v.findViewById(R.id.viewpager);
        tabLayout = v.findViewById(R.id.tabs);

        // toolbar is shared between tabs
        initToolBar((ViewGroup) v.findViewById(R.id.container_toolbar));

        // Add options menu to the fragment
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The delegate fills the menu; nothing is inflated here.
        mCarSelectMenuDelegate.setMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate handles its own items first, and anything else falls through to the base
        // class.
        if (mCarSelectMenuDelegate.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolBar(ViewGroup container) {
        // find the toolbar and use it as the action bar
        mToolbar = container.findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    private void setupViewPagerListener() {
        // this is needed because tabView changes have to happen after tab is selected
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, moving from page 0 to page 2 unchecks tab 0, checks tab 2 and
                // stores 2.
                if (mLastPosition != POSITION_UKNOWN) { // do not check if default tab is selected
                    CustomTab oldTab = (CustomTab) tabLayout.getTabAt(mLastPosition).getCustomView();
                    oldTab.setUnchecked();
                }
                CustomTab newTab = (CustomTab) tabLayout.getTabAt(position).getCustomView();
                mLastPosition = position;
                newTab.setChecked();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(listener);
        // Calling this directly checks tab 0 at startup. Because mLastPosition is still -1, no
        // earlier tab is unchecked.
        listener.onPageSelected(0); // select the first tab by default
    }



    private void initActionBar() {
        // toolbar with logo
        setNavigationDrawerEnabled(true, ContainerScreen.class);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.drive_title_drives));
        }
    }


    // Car select
    @Override
    public void onCarSelectionChange(@Nullable CarEntity selectedCar) {
        // Only pages that are BaseCarTab instances receive the new car, which may be null.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BaseCarTab) {
                ((BaseCarTab) adapter.getItem(i)).setCar(selectedCar);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset is the fraction scrolled from this page toward the next. At page 1 with
        // offset 0.25 the menu gets 0.75. Fully on page 2 it gets 0, and on page 0 it gets 1. The
        // menu therefore fades out only between the second and third pages.
        if (position == 1) {
            mCarSelectMenuDelegate.setVisibilityOffset(1 - positionOffset);
        } else if (position == 2) {
            mCarSelectMenuDelegate.setVisibilityOffset(0);
        } else {
            mCarSelectMenuDelegate.setVisibilityOffset(1);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    @Nullable
    protected String getGtmValue() {
        return null;
    }
}
