/*
 * Hosts one addon screen in car mode inside a child container, together with a home button and a
 * tab bar that the screen controls. The screen's class name and initial intent come from the
 * arguments. onViewCreated resolves exactly one registered component for that name, then reuses a
 * screen the child fragment manager already holds under that name or creates and inserts a new
 * one; when nothing can be loaded it falls back to releaseScreen. As the screen's host, the
 * fragment rebuilds, selects and updates tabs on request, and forwards tab selections, new
 * intents, back presses and edit-availability changes to the screen. Edit availability arrives
 * from the CarActivity, which the fragment listens to only between onResume and onPause.
 */
package cz.quatano.android.oneapp.lib.fragment.car.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreenHost;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.addon.component.screen.CarScreenComponent;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.ui.tab2.TabView;

import java.util.List;

import timber.log.Timber;

public class ApplicationFragment extends CarBaseFragment implements CarModeAddonScreenHost, TabView.TabListener, View.OnClickListener, CarActivity.AddonBehaviorChangeListener {
    private static final String TAG = "ApplicationFragment";
    /**
     * This class name serves both as the child fragment tag of the hosted screen and as the
     * fallback key for removing this application in releaseScreen.
     */
    private static final String ARG_INITIAL_ADDON_SCREEN = "initialAddonScreen";
    private static final String ARG_INITIAL_ADDON_INTENT = "initialAddonIntent";

    private View mHomeButton;
    private TabView mTabHost;
    /**
     * Addon screen hosted by this fragment, or {@code null} when no screen was loaded.
     */
    @Nullable
    private CarModeAddonScreen mScreen;
    /**
     * Starts true and is changed only by onDisableEdits.
     */
    private boolean mEditAvailable = true;

    /**
     * Use this method to create new application instance.
     *
     * @param initialAddonScreenClass {@link #getScreenComponent()}
     * @param intent Initial intent to send to application
     * @return New {@link ApplicationFragment ApplicationFragment}
     */
    public static ApplicationFragment getInstance(
            @NonNull String initialAddonScreenClass,
            Intent intent
    ) {
        final ApplicationFragment fragment = new ApplicationFragment();
        final Bundle arguments = fragment.getArguments();
        // The intent may be null; it is handed as is to the screen's setIntent in onViewCreated.
        arguments.putString(ARG_INITIAL_ADDON_SCREEN, initialAddonScreenClass);
        arguments.putParcelable(ARG_INITIAL_ADDON_INTENT, intent);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_fragment_application, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHomeButton.setOnClickListener(null);
        mTabHost = null;
        mHomeButton = null;
    }

    @Override
    public void createTabs(@NonNull List<SharedUiDefinition> tabs) {

        // Calls that arrive while no view exists are ignored. Existing tabs are all removed and
        // rebuilt in list order, so a tab's position equals its index in tabs.
        if (mTabHost != null) {
            mTabHost.removeAllTabs();
            for (SharedUiDefinition definition : tabs) {
                mTabHost.addTab(definition.getTextResource(), definition.getArgs());
            }
        }
    }

    @Override
    public boolean setSelectedTab(int selectedTabPosition) {
        // Returns false when there is no view; otherwise returns the tab view's own result, as
        // updateTab below also does.
        if (mTabHost != null) {
            return mTabHost.setSelectedTab(selectedTabPosition);
        }
        return false;
    }

    @Override
    public boolean updateTab(int index, SharedUiDefinition definition) {
        if (mTabHost != null) {
            return mTabHost.updateTab(index, definition.getTextResource(), definition.getArgs());
        }
        return false;
    }

    public void updateHistory(@NonNull List<String> breadCrumb) {
    }

    @Override
    public boolean isEditAvailable() {
        return mEditAvailable;
    }

    private void onHomeClick() {
        if (getCarActivity() != null) {
            getCarActivity().showHomeFragment();
        }
    }

    private void onHistoryClick(View view) {
        if (getCarActivity() != null) {
            getCarActivity().showHistoryFragment(1);
        }
    }

    @Override
    public void releaseScreen(AddonScreen screen) {

        // The screen parameter is not used. The application to remove is identified by this
        // fragment's tag, or by the initial screen class when the tag is empty. Only when neither
        // is available and this fragment is visible does it fall back to the home fragment, and
        // nothing happens without a CarActivity.
        if (getCarActivity() != null) {
            String componentClass = getTag();
            if (TextUtils.isEmpty(componentClass)) {
                componentClass = getArguments().getString(ARG_INITIAL_ADDON_SCREEN);
            }

            if (!TextUtils.isEmpty(componentClass)) {
                getCarActivity().removeApplications(componentClass);
            } else if (isVisible()) {
                // Fallback
                getCarActivity().showHomeFragment();
            }
        }
    }

    /**
     * Finds the single Addon component registered for the initial screen class name of this
     * fragment.
     *
     * @return the matching {@link CarScreenComponent}, or {@code null} if none or several are registered
     */
    @Nullable
    public CarScreenComponent getScreenComponent() {

        // The lookup runs again on every call, and onViewCreated calls this once per view
        // creation.
        final String screenClassName = getArguments().getString(ARG_INITIAL_ADDON_SCREEN);
        if (!TextUtils.isEmpty(screenClassName)) {

            final List<CarScreenComponent> components =
                    App.getInstance()
                            .getAddonManager()
                            .getCarScreenManager()
                            .findComponents(screenClassName);

            // Example: if findComponents returns two entries, the log says "Multiple" and null is
            // returned; a null or empty list logs "None".
            if (components == null || components.size() != 1) {
                Timber.e("%s registered components for class name %s", components == null || components.size() == 0 ? "None" : "Multiple", screenClassName);
                return null;
            }

            return components.get(0);

        } else {
            Timber.e("Empty argument for Addon Screen Class Name");
            return null;
        }
    }

    @Override
    public boolean onBackPressed() {

        // Every child AddonScreen is asked, even after one has handled the press. The result is
        // true if any of them returned true, and false when there are none.
        boolean handled = false;

        // Notify active fragment to handle BackPressed event
        final List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment frag : fragmentList) {
                if (frag instanceof AddonScreen) {
                    if (((AddonScreen) frag).onBackPressed()) {
                        handled = true;
                    }
                }
            }
        }

        return handled;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // finds view from inflated layout
        mTabHost = view.findViewById(R.id.tab_host);
        mHomeButton = view.findViewById(R.id.btn_home);
        mHomeButton.setOnClickListener(this);

        // Cleared first so that a screen from an earlier view is never used if loading fails this
        // time.
        mScreen = null;
        final FragmentManager manager = getChildFragmentManager();

        // every application contains name of initial screen class; after device rotation
        // the fragment manager may already hold the previously created screen
        final String screenClassName = getArguments().getString(ARG_INITIAL_ADDON_SCREEN);
        final Intent intent = getArguments().getParcelable(ARG_INITIAL_ADDON_INTENT);
        // Three cases end in releaseScreen(null): an empty class name, no single matching
        // component, or a component that returns no instance.
        if (!TextUtils.isEmpty(screenClassName)) {
            final CarScreenComponent component = getScreenComponent();
            if (component != null) {
                final Fragment fragment = manager.findFragmentByTag(screenClassName);
                // A screen that the child fragment manager restored after recreation is found
                // under its class name tag and reused, instead of creating a second instance.
                if (fragment != null && fragment instanceof CarModeAddonScreen) {
                    // reuse the restored screen
                    mScreen = (CarModeAddonScreen) fragment;
                    // The initial intent is set again on reuse only when no state was saved; a
                    // screen restored from saved state keeps its current intent.
                    if (savedInstanceState == null) {
                        mScreen.setIntent(intent);
                    }
                } else {
                    // create new addon screen instance
                    mScreen = component.getComponentInstance(getContext());
                    if (mScreen != null) {
                        // The class name passed as tag is the key that findFragmentByTag uses
                        // above, which is how this screen is found again after the view is
                        // recreated.
                        replaceFragments(
                            new int[]{
                                R.id.container_application
                            },
                            new Fragment[]{
                                mScreen
                            },
                            new String[]{
                                screenClassName
                            },
                            false,
                            null
                        );
                        // Every newly created screen gets the initial intent, whether or not saved
                        // state exists.
                        mScreen.setIntent(intent);
                    } else {
                        // could not find requested screen
                        // remove ApplicationFragment and display application list
                        releaseScreen(null);
                    }
                }
            } else {
                // could not find requested screen
                // remove ApplicationFragment and display application list
                releaseScreen(null);
            }
        } else {
            // could not find requested screen
            // remove ApplicationFragment and display application list
            releaseScreen(null);
        }

        // listen for tab changes only when a screen was loaded
        if (mScreen != null && getContext() != null) {
            // The listener goes on the new tab view at each view creation; without a screen, tab
            // events would have nowhere to go.
            mTabHost.addTabListener(this);
        }


    }


    @Override
    public void onResume() {
        super.onResume();

        if (getCarActivity() != null) {
            // Paired with the removal in onPause, so this fragment is registered only while
            // resumed.
            getCarActivity().addAddonBehaviorChangeListener(this);
        }
    }

    @Override
    public void onPause() {

        if (getCarActivity() != null) {
            // Unregistered before super.onPause, mirroring the registration that follows
            // super.onResume.
            getCarActivity().removeAddonBehaviorChangeListener(this);
        }

        super.onPause();
    }

    // - View.OnClickListener ------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // Dispatches by view id; clicks from any other id are ignored.
        if (view.getId() == R.id.btn_home) {
            onHomeClick();
        } else if (view.getId() == R.id.btn_history_1) {
            onHistoryClick(view);
        }
    }

    // - TabView.TabListener -------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onTabDeselected(int tabIndex) {

    }

    @Override
    public void onTabReselected(int tabIndex) {
        // Reselection is forwarded exactly like a selection, so the screen receives onTabSelected
        // again for the current tab.
        if (mScreen != null) {
            mScreen.onTabSelected(tabIndex);
        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
        if (mScreen != null) {
            mScreen.onTabSelected(tabIndex);
        }
    }

    public void onNewIntent(Intent intent) {
        final FragmentManager manager = getChildFragmentManager();
        // The screen is looked up by container id rather than through mScreen; if the container
        // holds no AddonScreen, the intent is dropped.
        final Fragment fragment = manager.findFragmentById(R.id.container_application);

        if (fragment != null && fragment instanceof AddonScreen) {
            ((AddonScreen) fragment).setIntent(intent);
        }
    }

    // - CarActivity.AddonBehaviorChangeListener -----------------------------------------------------------------------------------------------------------

    @Override
    public void onDisableEdits(boolean disabled) {
        // Example: onDisableEdits(true) sets mEditAvailable to false, tells the screen that
        // editing is unavailable, and makes isEditAvailable return false.
        mEditAvailable = !disabled;
        if (mScreen != null) {
            mScreen.onEditAvailabilityChanged(mEditAvailable);
        }
    }

    @Override
    public void onDisableMibOnlyAddons(boolean disabled) {

    }

    // - BaseCoreFragment ----------------------------------------------------------------------------------------------------------------------------------

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }
}
