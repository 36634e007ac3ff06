/*
 * Shows one page of widget previews for the Android Auto widget chooser, with room for 2 big or 4
 * small widgets. The widget keys live in the arguments; update replaces them, and updateView
 * reconciles the grid children with them by reusing, creating or removing WidgetPreviewButton
 * views. Visibility from setUserVisibleHint, onStart and onStop is passed on to each preview
 * button. Tapping a preview calls UserWidgetPageUtils.setWidgetAsync with the page id, slot, size
 * flag and widget class name, then posts a NewWidgetsSelectedEvent carrying the dashboard
 * position.
 */
package cz.quatano.android.oneapp.addon.widgets.auto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.widgets.Application;
import cz.quatano.android.oneapp.addon.widgets.auto.screen.adapter.NewWidgetsSelectedEvent;
import cz.quatano.android.oneapp.addonlib.screen.BaseFragment;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.addon.component.widget.WidgetComponent;
import cz.quatano.android.oneapp.lib.data.car.UserWidgetPageUtils;
import cz.quatano.android.oneapp.lib.ui.CenterGridLayout;
import cz.quatano.android.oneapp.lib.ui.WidgetPreviewButton;

import timber.log.Timber;

/**
 * Used for showing widget holding page in android auto widgets mode
 */

public class ChooseWidgetPageAutoFragment extends BaseFragment implements RefreshableFragmentPagerAdapter.UpdatablePage {

    public static final int BIG_WIDGETS_COLS = 2;
    public static final int SMALL_WIDGETS_COLS = 4;
    public static final int BIG_WIDGETS_ROWS = 1;
    public static final int SMALL_WIDGETS_ROWS = 1;

    /**
     * Slot counts per page are 2 × 1 = 2 big widgets or 4 × 1 = 4 small ones; updateView fills at
     * most this many.
     */
    public static final int BIG_WIDGETS = BIG_WIDGETS_COLS * BIG_WIDGETS_ROWS;
    public static final int SMALL_WIDGETS = SMALL_WIDGETS_COLS * SMALL_WIDGETS_ROWS;
    private static final String ARG_WIDGETS = "widgets";
    private static final String ARG_BIG_WIDGETS = "bigWidgets";
    private static final String ARG_PAGE_ID = "pageId";
    private static final String ARG_WIDGET_POSITION = "widgetPosition";
    private static final String ARG_PAGE_POSITION = "pagePosition";
    private static final String ARG_PAGE_DASHBOARD_POSITION = "pageDashboardPosition";

    private CenterGridLayout mGridLayout;

    /**
     * Stores every value in the arguments so the page can be rebuilt from them. A null widgets
     * array makes updateView clear the grid.
     */
    public static ChooseWidgetPageAutoFragment getInstance(boolean bigWidgets, @Nullable final String[] widgets,
                                                           long pageId, int widgetPosition, int pagePosition,
                                                           int dashboardPosition) {
        ChooseWidgetPageAutoFragment fragment = new ChooseWidgetPageAutoFragment();

        fragment.getArguments().putBoolean(ARG_BIG_WIDGETS, bigWidgets);
        fragment.getArguments().putLong(ARG_PAGE_ID, pageId);
        fragment.getArguments().putInt(ARG_PAGE_POSITION, pagePosition);
        fragment.getArguments().putStringArray(ARG_WIDGETS, widgets);
        fragment.getArguments().putInt(ARG_WIDGET_POSITION, widgetPosition);
        fragment.getArguments().putInt(ARG_PAGE_DASHBOARD_POSITION, dashboardPosition);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The grid reference must be set before updateView, which does nothing while it is null.
        mGridLayout = (CenterGridLayout) view.findViewById(R.id.grid_layout);
        updateView();
    }

    @Override
    public <D> void update(D data) {
        // Only a String[] payload is applied, and other data types are ignored. The payload is
        // written back into the arguments so that later updateView calls and a rebuilt view see
        // the same keys.
        if(String[].class.isInstance(data)) {
            getArguments().putStringArray(ARG_WIDGETS, (String[])data);
            updateView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        informAllWidgetVisibility(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widgets_auto_fragment_applications_page, container, false);
    }

    @Override
    public void onStart() {
        // On start, the buttons take the current hint, since the hint may have been set before the
        // grid existed.
        informAllWidgetVisibility(getUserVisibleHint());
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stopping reports the buttons as hidden, whatever the hint says.
        informAllWidgetVisibility(false);
        super.onStop();
    }

    @Override
    protected @Nullable String getGtmValue() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mGridLayout = null;
    }

    private void informAllWidgetVisibility(boolean isVisibleToUser) {
        if(mGridLayout != null) {
            for (int i = 0; i < mGridLayout.getChildCount(); i++) {
                View view = mGridLayout.getChildAt(i);
                if(view != null && view instanceof WidgetPreviewButton) {
                    ((WidgetPreviewButton)view).onVisibilityChanged(isVisibleToUser);
                }
            }
        }
    }

    private void updateView() {
        if(mGridLayout != null) {

            String[] widgets = getArguments().getStringArray(ARG_WIDGETS);
            boolean bigWidget = getArguments().getBoolean(ARG_BIG_WIDGETS);
            // Sizes the grid for the slot count of the current widget size before the slots are
            // filled.
            mGridLayout.setDimensions(1, bigWidget ? BIG_WIDGETS : SMALL_WIDGETS);

            if(widgets != null) {
                // currentGridPosition is the child index paired with slot i. It advances past a
                // kept or filled slot but not after a removal, because removeViewAt shifts later
                // children down into that index.
                int currentGridPosition = 0;
                // Example with small widgets: the grid shows A and B, and the keys are [A]. Slot 0
                // matches and moves the index to 1. Slot 1 has no key, so B is removed at index 1.
                // Slots 2 and 3 find neither a child nor a key and change nothing.
                for (int i = 0; i < (bigWidget ? BIG_WIDGETS : SMALL_WIDGETS); i++) {
                    // Slots beyond the end of the array count as empty.
                    String currentKey = i < widgets.length ? widgets[i] : null;
                    WidgetPreviewButton currentView = (WidgetPreviewButton) mGridLayout.getChildAt(currentGridPosition);
                    WidgetComponent current = currentView != null ? (WidgetComponent) currentView.getTag() : null;

                    // The lookup uses the widget manager that matches the size flag. A key it
                    // resolves to null is handled like an empty slot.
                    WidgetComponent newWidget = currentKey != null
                            ? (bigWidget ? App.getInstance().getAddonManager().getBigWidgetManager() : App.getInstance().getAddonManager().getSmallWidgetManager()).findWidgetComponent(currentKey)
                            : null;

                    // Compared by class name through equals below, so a slot whose widget class is
                    // unchanged keeps its view untouched.
                    boolean update = !equals(current, newWidget);

                    if(update) {
                        if (newWidget != null) {
                            // A new button is added only when no child exists at this index;
                            // otherwise the existing button is rebound to the new widget.
                            if(currentView == null) {
                                currentView = new WidgetPreviewButton(getContext(), R.layout.ui_widget_preview_auto_button);
                                currentView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onWidgetClick((WidgetComponent) view.getTag());
                                    }
                                });
                                mGridLayout.addView(currentView, currentGridPosition);
                            }
                            currentView.setTitle(newWidget.getWidgetLabel(getContext()));
                            currentView.setWidget(newWidget);
                            currentView.setTag(newWidget);
                            currentView.onVisibilityChanged(getUserVisibleHint());

                            currentGridPosition++;
                        } else {
                            // Remove old widget
                            mGridLayout.removeViewAt(currentGridPosition);
                        }
                    } else {
                        currentGridPosition++;
                    }
                }
            } else {
                // A null key array empties the grid instead of being reconciled.
                mGridLayout.removeAllViews();
            }
        }
    }

    /**
     * Two absent widgets are equal, and one absent and one present differ. Two present widgets
     * match when TextUtils.equals finds their class names equal, which also treats two null names
     * as equal.
     */
    private boolean equals(WidgetComponent current, WidgetComponent newWidget) {
        if(current == null && newWidget == null) {
            return true;
        } else if(current != null && newWidget != null) {
            return TextUtils.equals(current.getClassName(), newWidget.getClassName());
        }

        return false;
    }

    private void onWidgetClick(WidgetComponent tag) {
        Context context = App.getInstance().getApplicationContext();
        // Missing arguments fall back to -1, or to 0 for the dashboard position, and are passed on
        // unchanged.
        long pageID = getArguments().getLong(ARG_PAGE_ID, -1L);
        int position = getArguments().getInt(ARG_WIDGET_POSITION, -1);
        boolean bigWidget = getArguments().getBoolean(ARG_BIG_WIDGETS);
        int pagePosition = getArguments().getInt(ARG_PAGE_POSITION, -1);
        int dashboardPosition = getArguments().getInt(ARG_PAGE_DASHBOARD_POSITION, 0);

        boolean result = UserWidgetPageUtils.setWidgetAsync(context, pageID, position, bigWidget, tag != null ? tag.getClassName() : null);

        // A false result is logged with all of its parameters, and the event below is posted
        // either way.
        if(!result) {
            Timber.e("Could not start update of widget page with parameters ID: %d Position: %d BigWidget: %b, Value %s",
                    pageID,
                    position,
                    bigWidget,
                    tag != null ? tag.getClassName() : null);
        }

        // This event carries the dashboard position, unlike the no-argument event that the chooser
        // screen posts on close.
        Application.getInstance().getBus().post(new NewWidgetsSelectedEvent(dashboardPosition));
    }
}
