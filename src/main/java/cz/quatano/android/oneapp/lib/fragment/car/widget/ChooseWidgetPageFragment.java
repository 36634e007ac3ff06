/*
 * Shows a one-row grid of widget previews from which the user picks a widget for one slot of a
 * widget page. The factory stores the page, the slot and the big/small flag in the arguments.
 * updateView reads the widget class names from the arguments and reconciles the grid's children
 * with them, and update swaps in new names and runs it again. Each preview is told whether it is
 * visible from the user-visible hint and from start/stop. A click writes the chosen class name
 * into the page slot through UserWidgetPageUtils and then navigates back.
 */
package cz.quatano.android.oneapp.lib.fragment.car.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.addon.component.widget.WidgetComponent;
import cz.quatano.android.oneapp.lib.data.car.UserWidgetPageUtils;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.ui.CenterGridLayout;
import cz.quatano.android.oneapp.lib.ui.WidgetPreviewButton;

import timber.log.Timber;

/**
 * Fragment with a grid that shows available Widgets
 */
public class ChooseWidgetPageFragment extends CarBaseFragment
        implements RefreshableFragmentPagerAdapter.UpdatablePage {

    /**
     * Slot counts per page: small widgets give 4 × 1 = 4 previews and big widgets give 2 × 1 = 2.
     * updateView uses the column count for the grid and the product as the number of slots it
     * walks.
     */
    public static final int SMALL_WIDGETS_COLS = 4;
    public static final int SMALL_WIDGETS_ROWS = 1;
    public static final int SMALL_WIDGETS = SMALL_WIDGETS_COLS * SMALL_WIDGETS_ROWS;
    public static final int BIG_WIDGETS_COLS = 2;
    public static final int BIG_WIDGETS_ROWS = 1;
    public static final int BIG_WIDGETS = BIG_WIDGETS_COLS * BIG_WIDGETS_ROWS;

    /**
     * Keys into the fragment arguments, which hold all of this fragment's input, so updateView and
     * onWidgetClick can read it at any time.
     */
    private static final String ARG_BIG_WIDGETS = "bigWidgets";
    private static final String ARG_WIDGETS = "widgets";
    private static final String ARG_PAGE_ID = "pageId";
    private static final String ARG_WIDGET_POSITION = "widgetPosition";
    private static final String ARG_PAGE_POSITION = "pagePosition";

    /**
     * The {@link CenterGridLayout} that displays the List of widgets to choose from. The usage of
     * {@link CenterGridLayout} allows to center the widgets within the parent ViewGroup.
     */
    private CenterGridLayout mGridLayout;

    /**
     * Get instance of fragment
     *
     * @param widgets that will be displayed in fragment
     * @param pageId  ID of page in database
     * @param pagePosition Position of page in ViewPager
     */
    public static ChooseWidgetPageFragment getInstance(boolean bigWidgets, String[] widgets, long pageId, int widgetPosition, int pagePosition) {
        // getArguments() is written to directly without setArguments, so a Bundle must already be
        // attached once the constructor returns.
        ChooseWidgetPageFragment fragment = new ChooseWidgetPageFragment();
        fragment.getArguments().putBoolean(ARG_BIG_WIDGETS, bigWidgets);
        fragment.getArguments().putLong(ARG_PAGE_ID, pageId);
        fragment.getArguments().putInt(ARG_PAGE_POSITION, pagePosition);
        fragment.getArguments().putStringArray(ARG_WIDGETS, widgets);
        fragment.getArguments().putInt(ARG_WIDGET_POSITION, widgetPosition);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The grid is looked up before updateView, which returns early while it is null.
        mGridLayout = view.findViewById(R.id.grid_layout);
        updateView();
    }

    @Override
    public <D> void update(D data) {
        // Only a String[] payload is accepted. It replaces the stored class names and the grid is
        // reconciled again, while any other data is ignored.
        if (String[].class.isInstance(data)) {
            getArguments().putStringArray(ARG_WIDGETS, (String[]) data);
            updateView();
        }
    }

    @Override
    protected @Nullable
    String getGtmValue() {
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Every preview learns whether this page is the one the user sees. Before onViewCreated or
        // after onDestroyView the grid is null and nothing happens.
        informAllWidgetVisibility(isVisibleToUser);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_fragment_applications_page, container, false);
    }

    @Override
    public void onStart() {
        // On start, previews are told they are visible only if this page has the user-visible
        // hint. On stop they are always told they are hidden.
        informAllWidgetVisibility(getUserVisibleHint());
        super.onStart();
    }

    @Override
    public void onStop() {
        informAllWidgetVisibility(false);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the grid turns updateView and informAllWidgetVisibility into no-ops until a new
        // view is created.
        mGridLayout = null;
    }

    /**
     * Set visibility of all WidgetViews
     *
     * @param visible if views are visible
     */
    private void informAllWidgetVisibility(boolean visible) {
        // Children that are not a WidgetPreviewButton are skipped.
        if (mGridLayout != null) {
            for (int i = 0; i < mGridLayout.getChildCount(); i++) {
                View view = mGridLayout.getChildAt(i);
                if (view != null && view instanceof WidgetPreviewButton) {
                    WidgetPreviewButton widgetView = (WidgetPreviewButton) view;
                    widgetView.onVisibilityChanged(visible);
                }
            }
        }
    }

    /**
     * Update fragment widget layout
     */
    private void updateView() {
        if (mGridLayout == null) {
            return;
        }

        String[] widgetIds = getArguments().getStringArray(ARG_WIDGETS);
        boolean useBigWidgets = getArguments().getBoolean(ARG_BIG_WIDGETS);

        // One row with 2 or 4 columns, matching the number of slots walked below.
        mGridLayout.setDimensions(1, useBigWidgets ? BIG_WIDGETS_COLS : SMALL_WIDGETS_COLS);
        if (widgetIds != null) {

            // realPos is the index of the grid child compared with slot i, and it advances only
            // when a child is kept or bound. Example with small widgets, ids {A, B} and children
            // A, C, D: slot 0 keeps A (realPos 1), slot 1 rebinds the child at 1 to B (realPos 2),
            // slot 2 has no name so the child at 2 is removed, and slot 3 finds no child and no
            // widget, so it counts as equal.
            int realPos = 0;

            // for all widget previews
            for (int i = 0; i < (useBigWidgets ? BIG_WIDGETS : SMALL_WIDGETS); i++) {
                // class name of the widget, null past the end of widgetIds
                String className = i < widgetIds.length ? widgetIds[i] : null;
                // The cast expects every grid child to be a WidgetPreviewButton. The widget a
                // child shows is kept in its tag.
                WidgetPreviewButton previewButton = (WidgetPreviewButton) mGridLayout.getChildAt(realPos);
                WidgetComponent curWidget = previewButton != null ? (WidgetComponent) previewButton.getTag() : null;
                // The name is resolved by the big or small widget manager, matching the page type.
                // An unresolved name gives null and is handled like an empty slot.
                WidgetComponent newWidget = className != null ?
                        (useBigWidgets
                                ? App.getInstance().getAddonManager().getBigWidgetManager()
                                : App.getInstance().getAddonManager().getSmallWidgetManager())
                                .findWidgetComponent(className)
                        : null;

                // check if widget is different from actual one (or is null)
                if (!equals(curWidget, newWidget)) {
                    // if widget is not null
                    if (newWidget != null) {
                        // no preview at this position yet, create one
                        if (previewButton == null) {
                            // A new preview is inserted at realPos, so the children keep the order
                            // of the class names. The listener reads the widget from the tag at
                            // click time, so a reused button needs no new listener when it is
                            // rebound.
                            previewButton = new WidgetPreviewButton(getContext(), R.layout.ui_widget_preview_button);
                            previewButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onWidgetClick((WidgetComponent) v.getTag());
                                }
                            });
                            mGridLayout.addView(previewButton, realPos);
                        }
                        // bind the widget to the preview
                        previewButton.setTitle(newWidget.getWidgetLabel(getContext()));
                        previewButton.setWidget(newWidget);
                        previewButton.setTag(newWidget);
                        // A newly bound widget gets the current visibility at once instead of
                        // waiting for the next lifecycle callback.
                        previewButton.onVisibilityChanged(getUserVisibleHint());
                        realPos++;
                    }
                    // no widget for this slot, remove the preview
                    else {
                        // realPos is not advanced, because removing this child shifts the next one
                        // into the same index.
                        mGridLayout.removeViewAt(realPos);
                    }
                } else {
                    realPos++;
                }
            }
        } else {
            // With no class names stored at all, every preview is removed.
            mGridLayout.removeAllViews();
        }
    }

    /**
     * Checks if two widgets are equal
     *
     * @param widget1 - for comparing
     * @param widget2 - for comparing
     * @return if widgets are equal
     */
    private boolean equals(WidgetComponent widget1, WidgetComponent widget2) {
        // Two nulls count as equal and null never equals a widget. Otherwise widgets match by
        // class name alone, so a different component instance of the same class does not rebind
        // the button.
        if (widget1 == null && widget2 == null) {
            return true;
        } else if ((widget1 == null && widget2 != null) ||
                (widget1 != null && widget2 == null)) {
            return false;
        } else {
            return TextUtils.equals(widget1.getClassName(), widget2.getClassName());
        }
    }

    /**
     * On widget click, set this widget to user widget page
     *
     * @param widget Clicked widget
     */
    private void onWidgetClick(WidgetComponent widget) {
        // Nothing happens when the fragment has no CarActivity.
        if (getCarActivity() != null) {
            CarActivity context = getCarActivity();
            // Missing arguments fall back to -1.
            long id = getArguments().getLong(ARG_PAGE_ID, -1);
            int position = getArguments().getInt(ARG_WIDGET_POSITION, -1);
            boolean bigWidget = getArguments().getBoolean(ARG_BIG_WIDGETS);
            int pagePosition = getArguments().getInt(ARG_PAGE_POSITION, -1);

            // The write only starts here and finishes asynchronously. A false return is only
            // logged, and the chooser is closed by back navigation either way.
            if (!UserWidgetPageUtils.setWidgetAsync(context, id, position, bigWidget,
                    widget != null ? widget.getClassName() : null)) {
                Timber.e("Could not start update of widget page with parameters ID: %d Position: %d BigWidget: %b, Value %s",
                        id, position, bigWidget, widget != null ? widget.getClassName() : null);
            }

            getCarActivity().onBackPressed();
        }
    }
}
