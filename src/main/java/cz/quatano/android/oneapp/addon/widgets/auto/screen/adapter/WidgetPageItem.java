/*
 * Wraps one child view of a widget page, casting it to a dashboard view on construction, and
 * forwards visibility, page data, widget visibility notices and redraw requests straight to it.
 * The owning page calls these methods from its lifecycle and refresh paths.
 */
package cz.quatano.android.oneapp.addon.widgets.auto.screen.adapter;

import android.view.View;

import cz.quatano.android.oneapp.addon.widgets.auto.views.IWidgetDashboardCallback;
import cz.quatano.android.oneapp.addon.widgets.auto.views.WidgetsDashboardView;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;

/**
 * Item holder wrapping a single widget dashboard view of a page.
 */
public class WidgetPageItem {
    public WidgetsDashboardView itemView;

    public WidgetPageItem(View v) {
        // The cast throws a ClassCastException if the page layout's child is any other view type.
        itemView = (WidgetsDashboardView) v;
    }

    public void setVisibility(int visibility) {
        itemView.setVisibility(visibility);
    }

    public void setData(UserWidgetPageEntry wAndS, boolean editMode, IWidgetDashboardCallback callback) {
        itemView.init(wAndS, editMode, callback);
    }

    public void informAllWidgetVisibility(boolean visible) {
        itemView.informAllWidgetVisibility(visible);
    }

    public void update() {
        itemView.updatePageView();
    }
}
