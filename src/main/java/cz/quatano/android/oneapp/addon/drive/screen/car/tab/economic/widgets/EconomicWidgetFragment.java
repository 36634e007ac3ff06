/*
 * Hosts one efficiency widget on a pager page, chosen by the integer id stored in the fragment's
 * arguments. init stores the id, and onViewCreated reads it back (0 if absent) and passes it to
 * changeEfficiencyWidget. That method builds the matching widget and hands it to setupNewWidget,
 * which places it in the container. The current widget lives in one field that onStart and onStop
 * use to report visibility and that releaseWidget clears. The container must be found in
 * onViewCreated before any widget is set up.
 */
package cz.quatano.android.oneapp.addon.drive.screen.car.tab.economic.widgets;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.addon.drive.widget.big.EfficiencyAlternativeWidget;
import cz.quatano.android.oneapp.addon.drive.widget.big.EfficiencyWidget;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.R;

public class EconomicWidgetFragment extends android.support.v4.app.Fragment
        implements AddonWidgetHost {

    public static final String ARG_WIDGET_ID = "widgetId";

    /**
     * Null until a widget is set up, and again after releaseWidget; every use checks for null.
     */
    @Nullable
    private BigWidget widget;

    private FrameLayout widgetContainer;

    /**
     * Factory used by the pager; the id travels in the arguments Bundle, which the framework keeps
     * when it recreates the fragment.
     */
    public static Fragment init(int widgetId) {
        Bundle args = new Bundle();
        args.putInt(ARG_WIDGET_ID, widgetId);

        Fragment newFragment = new EconomicWidgetFragment();
        newFragment.setArguments(args);

        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drive_car_economic_widgets, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        widgetContainer = (FrameLayout) view.findViewById(R.id.widget_container);

        Bundle newArgs = getArguments();
        if (newArgs != null) {
            changeEfficiencyWidget(newArgs.getInt(ARG_WIDGET_ID, 0));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (widget != null)
            widget.onVisibilityChanged(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (widget != null) {
            // Notify the widget it is not visible
            widget.onVisibilityChanged(false);
        }
    }

    /**
     * Id 0 selects EfficiencyAlternativeWidget and 1 selects EfficiencyWidget; any other id builds
     * nothing. A held widget of the right type is kept rather than rebuilt.
     */
    private void changeEfficiencyWidget(int position) {
        // When the held widget already has the requested id, it is attached again first, detached
        // from any old parent.
        if (widget != null && widget.getWidgetId() == position) {
            setupNewWidget(widget, true);
        }

        switch (position) {
            case 0:
                if (widget == null || !(widget instanceof EfficiencyAlternativeWidget)) {
                    setupNewWidget(new EfficiencyAlternativeWidget(getContext(), this, false),
                            false);
                }

                break;
            case 1:
                if (widget == null || !(widget instanceof EfficiencyWidget)) {
                    setupNewWidget(new EfficiencyWidget(getContext(), this, false), false);
                }

                break;
        }
    }

    /**
     * With isWidgetShown true, newWidget may still sit in a parent; it is detached and its
     * children cleared before being added again, since a View can have only one parent.
     */
    private void setupNewWidget(BigWidget newWidget, boolean isWidgetShown) {
        widget = newWidget;

        if (isWidgetShown) {
            if (widget.getParent() != null && widget.getParent() instanceof ViewGroup)
                ((ViewGroup) widget.getParent()).removeAllViews();

            widget.removeAllViews();
        }

        final FrameLayout.LayoutParams smallParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        smallParams.gravity = Gravity.CENTER;

        widgetContainer.removeAllViews();
        widgetContainer.addView(widget, smallParams);
        widget.invalidate();

        changeWidgetVisibility(true);
    }

    private void changeWidgetVisibility(boolean visible) {
        if (widget != null) {
            // Notify the widget of its visibility
            widget.onVisibilityChanged(visible);
        }
    }

    @Override
    public void releaseWidget(AddonWidget wdgt) {
        // Only the widget this fragment holds is released; a request for any other widget is
        // ignored.
        if (widget != null && widget == wdgt) {
            widget = null;
            widgetContainer.removeAllViews();
        }
    }
}
