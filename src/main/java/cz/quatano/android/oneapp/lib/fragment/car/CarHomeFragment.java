/*
 * Shows the car mode home screen: a two-tab bar switches a child content area between an
 * applications fragment and a widgets fragment, and an exit button triggers the activity's back
 * handling. init packs the starting tab and an optional widget class into the arguments.
 * onViewCreated builds the tabs and selects the start tab, and onTabSelected swaps child fragments
 * by tag, detaching rather than removing them so each tab keeps its fragment. The exit button's
 * visibility depends on two inputs held together: edit mode, set by child fragments through
 * setupUiToEditMode, and the MirrorLink display state, pushed in onResume and through
 * onRemoteDisplayConnectionChanged.
 */
package cz.quatano.android.oneapp.lib.fragment.car;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.fragment.car.application.ApplicationsFragment;
import cz.quatano.android.oneapp.lib.fragment.car.widget.WidgetsFragment;
import cz.quatano.android.oneapp.lib.ui.tab2.TabView;

/**
 * Fragment implementing car mode home page.
 */

public class CarHomeFragment extends CarBaseFragment implements TabView.TabListener, View.OnClickListener {

    private static final String ARG_SHOW_WIDGETS = "show_widgets";
    private static final String ARG_WIDGET_CLASS = "show_widgets_clazz";
    private TabView mTabHost;
    private View mExitButton;
    private boolean mEditMode;

    /**
     * Tags are indexed by tab position, so their order must match the order in which onViewCreated
     * adds the tabs: 0 is applications and 1 is widgets.
     */
    private static final String[] CONTENT_FRAGMENT_TAGS = new String[]{
            "applicationsTab",
            "widgetsTab",
    };

    /**
     * widgetClass may be null; it is read only when the widgets fragment is first created in
     * onTabSelected.
     */
    public static CarHomeFragment init(boolean switchToWidgetsTab, String widgetClass) {
        final CarHomeFragment fragment = new CarHomeFragment();
        final Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_SHOW_WIDGETS, switchToWidgetsTab);
        arguments.putString(ARG_WIDGET_CLASS, widgetClass);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_fragment_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTabHost = null;
        mExitButton.setOnClickListener(null);
        mExitButton = null;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabHost = view.findViewById(R.id.tab_host);

        mExitButton = view.findViewById(R.id.btn_exit);
        mExitButton.setOnClickListener(this);

        mTabHost.addTabListener(this);
        // Tabs are added only on a fresh start, and onTabSelected(0) is called directly so the
        // first tab's applications content gets attached.
        if (savedInstanceState == null) {
            mTabHost.addTab(R.string.apps);
            mTabHost.addTab(R.string.widgets);
            onTabSelected(0);
        }
        // This check runs on every view creation, not only the first, so a fragment created with
        // the flag reselects the widgets tab each time its view is rebuilt.
        if (getArguments().getBoolean(ARG_SHOW_WIDGETS, false)) {
            mTabHost.setSelectedTab(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onRemoteDisplayConnectionChanged(((CarActivity) getActivity()).isMirrorLinkDisplayConnected());
    }

    @Override
    public void onTabDeselected(final int tabIndex) {
    }

    @Override
    public void onTabReselected(final int tabIndex) {
    }

    @Override
    public void onTabSelected(final int tabIndex) {
        // Index -1 is ignored, and nothing is done while isTransactionSave() is false; any other
        // index must be 0 or 1 because it indexes CONTENT_FRAGMENT_TAGS.
        if (tabIndex == -1 || !isTransactionSave()) {
            return;
        }

        final CarBaseFragment detachFragment = getVisibleContentFragment();
        // A transaction runs only when the visible content differs from the requested tab, so
        // selecting the tab already shown does nothing. Example: widgets is showing (tag
        // "widgetsTab") and tab 0 is selected; widgets is detached, then "applicationsTab" is
        // reattached if it exists or added new.
        if (detachFragment == null || !TextUtils.equals(CONTENT_FRAGMENT_TAGS[tabIndex], detachFragment.getTag())) {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            if (detachFragment != null) {
                // Detaching keeps the fragment in the child manager under its tag, which lets
                // findFragmentByTag below reattach it on a later switch.
                transaction.detach(detachFragment);
            }

            final Fragment attachFragment =
                    getChildFragmentManager().findFragmentByTag(CONTENT_FRAGMENT_TAGS[tabIndex]);

            if (attachFragment != null) {
                transaction.attach(attachFragment);
            } else {
                final CarBaseFragment newFragment;
                if (tabIndex == 0) {
                    newFragment = new ApplicationsFragment();
                } else {
                    newFragment = WidgetsFragment.init(getArguments().getString(ARG_WIDGET_CLASS));
                    // Removing the key means only the first WidgetsFragment created receives the
                    // widget class; any later one gets null from getString.
                    getArguments().remove(ARG_WIDGET_CLASS);
                }
                transaction.add(R.id.container_content, newFragment, CONTENT_FRAGMENT_TAGS[tabIndex]);
            }

            transaction.commit();
        }
    }

    /**
     * Looks up whatever occupies the content container; a fragment that is not a CarBaseFragment
     * counts as none, which makes onTabSelected add or attach without detaching.
     */
    @Nullable
    private CarBaseFragment getVisibleContentFragment() {
        final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_content);

        return fragment != null && fragment instanceof CarBaseFragment
                ? (CarBaseFragment) fragment
                : null;
    }

    /**
     * Sets the UI to edit mode, hiding the tabs and the exit button.
     *
     * @param isEditMode true to turn on the edit mode
     */
    public void setupUiToEditMode(boolean isEditMode) {
        // Stored so that onRemoteDisplayConnectionChanged leaves the exit button alone while
        // editing.
        mEditMode = isEditMode;
        // INVISIBLE rather than GONE keeps the tab bar's space in the layout.
        mTabHost.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
        // always hide the exit in mirror link mode
        if (getCarActivity() != null && getCarActivity().isMirrorLinkDisplayConnected()) {
            mExitButton.setVisibility(View.INVISIBLE);
        } else {
            mExitButton.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Updates the exit button when the Mirror Link display has become available or disconnected.
     *
     * @param available {@code true} if MirrorLink display is attached and available, otherwise false.
     */
    public void onRemoteDisplayConnectionChanged(boolean available) {
        if (!mEditMode) {
            // Example: when not editing and the display connects (available is true), the button
            // hides. With edit mode on, the call changes nothing, and the next setupUiToEditMode
            // call sets the button again.
            mExitButton.setVisibility(available ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks come from the exit button registered in onViewCreated; nothing happens when the
        // fragment is not attached to a CarActivity.
        if (getCarActivity() != null) {
            getCarActivity().onBackPressed();
        }
    }
}
