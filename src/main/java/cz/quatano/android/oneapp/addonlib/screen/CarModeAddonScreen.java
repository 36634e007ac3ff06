/*
 * Car mode screen that holds tab contents. On attach it binds a CarModeAddonScreenHost, on first
 * view creation it sends the tab definitions from onCreateTabs to that host, and replaceTabContent
 * swaps CarModeTabContent fragments in the container given by getTabContentContainerResId. Tab
 * contents are kept by tag and detached rather than removed, so switching back reattaches the same
 * instance. Tab and edit-mode calls go to the host when it is bound; without one they return
 * false, do nothing, or report edit as available.
 */
package cz.quatano.android.oneapp.addonlib.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;

import java.util.List;

public abstract class CarModeAddonScreen extends AddonScreen {

    @Nullable
    private CarModeAddonScreenHost mCarScreenHost;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host of another kind releases this screen; a null host was already released by
        // super.onAttach.
        if (mScreenHost != null && mScreenHost instanceof CarModeAddonScreenHost) {
            mCarScreenHost = (CarModeAddonScreenHost) mScreenHost;
        } else if (mScreenHost != null) {
            releaseScreen();
        }
    }

    /**
     * @see CarModeAddonScreenHost#createTabs(List)
     */
    protected void createTabs(@NonNull List<SharedUiDefinition> definitions) {
        if (mCarScreenHost != null) {
            mCarScreenHost.createTabs(definitions);
        }
    }

    /**
     * @see CarModeAddonScreenHost#updateTab(int, SharedUiDefinition)
     */
    protected boolean updateTab(int index, SharedUiDefinition definition) {
        if (mCarScreenHost != null) {
            return mCarScreenHost.updateTab(index, definition);
        }

        return false;
    }

    /**
     * @see CarModeAddonScreenHost#setSelectedTab(int)
     */
    public boolean setSelectedTab(int index) {
        if (mCarScreenHost != null) {
            return mCarScreenHost.setSelectedTab(index);
        }

        return false;
    }

    public void replaceTabContent(Class<? extends CarModeTabContent> contentClass,
                                  @Nullable Bundle arguments,
                                  String fragmentTag) {

        Integer containerId = getTabContentContainerResId();

        // Returns silently when transactions are not allowed (after onPause or
        // onSaveInstanceState) or there is no view or context, so no commit runs after state is
        // saved.
        if (!isTransactionSave() || !isAdded() || getView() == null || getContext() == null) {
            return;
        }

        CarModeTabContent current = getCurrentContent();
        // Nothing is swapped when the requested tag already matches the shown content; for
        // example, with tag "map" shown and "map" requested, only the arguments are passed on
        // below.
        if (current == null || !TextUtils.equals(fragmentTag, current.getTag())) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            if (current != null) {
                // Detach keeps the old content in the manager under its tag, so a later call with
                // that tag finds it through getTabContent and reattaches it.
                ft.detach(current);
            }

            current = getTabContent(fragmentTag);

            if (current != null) {
                ft.attach(current);
            } else {
                // First use of a tag builds contentClass through its no-argument constructor and
                // adds it under that tag.
                current = (CarModeTabContent) Fragment.instantiate(getContext(),
                        contentClass.getName());
                ft.add(containerId, current, fragmentTag);
            }

            ft.commit();
        }

        // Arguments reach the content even when no transaction ran; commit is asynchronous, so a
        // newly added content may get onNewArgs before the transaction executes.
        if (current != null && arguments != null) {
            current.onNewArgs(arguments);
        }

    }

    @Nullable
    public CarModeTabContent getCurrentContent() {
        Fragment f = getChildFragmentManager().findFragmentById(getTabContentContainerResId());

        if (f != null && f instanceof CarModeTabContent) {
            return (CarModeTabContent) f;
        }

        return null;
    }

    @Nullable
    public CarModeTabContent getTabContent(String fragmentTag) {
        Fragment f = getChildFragmentManager().findFragmentByTag(fragmentTag);

        if (f != null && f instanceof CarModeTabContent) {
            return (CarModeTabContent) f;
        }

        return null;
    }

    public boolean isEditAvailable() {
        if (mCarScreenHost != null) {
            return mCarScreenHost.isEditAvailable();
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tabs are sent only on a fresh creation; after a restore savedInstanceState is non-null
        // and tabs are not recreated here.
        if (savedInstanceState == null && mCarScreenHost != null) {
            List<SharedUiDefinition> definitions = onCreateTabs();

            if (definitions != null && !definitions.isEmpty()) {
                mCarScreenHost.createTabs(definitions);
            }
        }
    }

    public void onTabSelected(int position) {
        /* default do nothing */
    }

    public abstract void onEditAvailabilityChanged(boolean isEnabled);

    @IdRes
    public abstract int getTabContentContainerResId();

    @Nullable
    public abstract List<SharedUiDefinition> onCreateTabs();
}
