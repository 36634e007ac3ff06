/*
 * Shows two tabs, car status and then problems, in a ViewPager under a toolbar that scrolls away.
 * It keeps the problems tab label in step with the number of problems reported by the enclosing
 * AppMainScreen. onCreateView inflates the layout and sets up the toolbar. onViewCreated builds
 * the adapter, puts CustomTab views on both tabs, installs the page listener, then registers with
 * AppMainScreen and replays its current car and problems. onDestroyView unregisters. Tab index 1
 * is taken to be the problems tab, matching the order in which the pages are added.
 */
package cz.quatano.android.oneapp.mycar.screen.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.adapter.TabAdapter;
import cz.quatano.android.oneapp.mycar.db.CarVehicleStateEntity;
import cz.quatano.android.oneapp.mycar.loader.GetContextI;
import cz.quatano.android.oneapp.mycar.screen.app.tab.AppCarStatusTab;
import cz.quatano.android.oneapp.mycar.screen.app.tab.AppProblemsTab;
import cz.quatano.android.oneapp.mycar.ui.CustomTab;

import java.util.List;

public class AppViewPagerScreen extends AppModeAddonScreen implements
        GetContextI, AppMainScreen.OnCarChangeListener {

    private AppBarLayout mAppBarLayout;

    private TabLayout mTabLayout;
    private Toolbar mToolbar;

    private ViewPager mViewPager;
    private CustomTab mCustomTab;

    private TabAdapter mAdapter;
    /**
     * Custom view of tab 1. It carries the problems title and the problem count.
     */
    private CustomTab mProblemsTab;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mycar_app_viewpager_screen, container, false);

        mAppBarLayout =  rootView.findViewById(R.id.appBar);
        mViewPager = rootView.findViewById(R.id.viewpager);
        mTabLayout = rootView.findViewById(R.id.tabs);
        mToolbar = rootView.findViewById(R.id.toolbar);

        // The toolbar becomes the action bar before initToolbar sets its title and colour.
        setSupportActionBar(mToolbar);
        initToolbar();

        // The cast needs the toolbar's parent in the layout to be an AppBarLayout. With these
        // flags the toolbar scrolls off with the content and comes back as soon as the user
        // scrolls the other way.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops AppMainScreen from calling
        // setupCountOfProblems on a destroyed tab view.
        AppMainScreen mainScreen = AppMainScreen.getAppMainScreen(this);
        if (mainScreen != null) {
            mainScreen.removeCarChangeListener(this);
        }
        super.onDestroyView();
    }

    private void initToolbar() {
        mToolbar.setTitle(R.string.mycar_title_car_detail);
        mToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mycar_app_background_light));

        setNavigationDrawerEnabled(true, AppMainScreen.class);
    }

    /**
     * A size of 0 passes null as the second text, so no count is given. For example, 3 problems
     * pass the problems title together with "3".
     */
    private void setupCountOfProblems(int size) {
        if (size == 0) {
            mProblemsTab.setTexts(mAdapter.getPageTitle(1).toString(), null);
        } else {
            mProblemsTab.setTexts(mAdapter.getPageTitle(1).toString(), ""+size);
        }
    }

    private void setupOnPageChangedListener() {
        // Marks the selected tab's CustomTab as checked and every other tab as unchecked. It casts
        // each tab's custom view, so the custom views must be set before the listener runs.
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((CustomTab)mTabLayout.getTabAt(position).getCustomView()).setChecked();

                for (int x = 0; x < mTabLayout.getTabCount(); x++) {
                    if (x != position) {
                        ((CustomTab)mTabLayout.getTabAt(x).getCustomView()).setUnchecked();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        mViewPager.addOnPageChangeListener(listener);
        // Adding the listener sends no event for the page already shown, so the first tab is
        // marked checked here by hand.
        listener.onPageSelected(0);
    }

    @Override
    public boolean onBackPressed() {
        // When the parent screen's child back stack has entries, back pops one entry and the event
        // is consumed. Otherwise the superclass handles it.
        if (getParentScreen().getChildFragmentManager().getBackStackEntryCount()>0) {
            getParentScreen().getChildFragmentManager().popBackStack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null context means the fragment is not attached, and the whole tab setup is skipped.
        if (getContext() != null) {
            mAdapter = new TabAdapter(getChildFragmentManager());
            mAdapter.addFragment(new AppCarStatusTab(), getContext().getResources().getString(R.string.mycar_tab_car_status));
            mAdapter.addFragment(new AppProblemsTab(), getString(R.string.mycar_tab_problems));

            mViewPager.setAdapter(mAdapter);

            // setupWithViewPager creates the tabs from the adapter's titles. getTabAt(0) and
            // getTabAt(1) only exist after this call, so the custom views are set afterwards.
            mTabLayout.setupWithViewPager(mViewPager);

            mCustomTab = new CustomTab(getContext());
            mCustomTab.setTexts(mAdapter.getPageTitle(0).toString(), null);
            mTabLayout.getTabAt(0).setCustomView(mCustomTab);

            mProblemsTab = new CustomTab(getContext());
            mTabLayout.getTabAt(1).setCustomView(mProblemsTab);
            // The badge starts at zero until problems are known.
            setupCountOfProblems(0);

            setupOnPageChangedListener();

            // Registers first and then replays the current car and problems, because any change
            // sent before registering was missed.
            AppMainScreen mainScreen = AppMainScreen.getAppMainScreen(this);
            if (mainScreen != null) {
                mainScreen.addOnCarChangeListener(this);
                onCarChanged(mainScreen.getSelectedCar());
                onCarProblemsChanged(mainScreen.getVehicleStateEntities());
            }
        }
    }

    @Override
    public void onCarChanged(@Nullable CarEntity selectedCar) {
    }

    @Override
    public void onCarProblemsChanged(@Nullable List<CarVehicleStateEntity> selectedCarProblems) {
        // A null list, meaning nothing loaded yet, is shown the same as zero problems.
        if (selectedCarProblems != null) {
            setupCountOfProblems(selectedCarProblems.size());
        }else{
            setupCountOfProblems(0);
        }
    }


    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }
}
