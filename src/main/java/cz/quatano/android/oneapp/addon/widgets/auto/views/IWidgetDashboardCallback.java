package cz.quatano.android.oneapp.addon.widgets.auto.views;

import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;

/**
 * Implemented by the host screen. Pages pass it unchanged to each dashboard view through
 * WidgetPageItem.setData.
 */
public interface IWidgetDashboardCallback {

    /**
     * Invokes when user selects new widget view.
     *
     * @param newWidgetId new widget view ID
     * @param position    widget position on page
     * @param toRight     move current widget to right on page
     * @param whichPage   widget page
     */
    void chooseWidgets(long newWidgetId, int position, boolean toRight, int whichPage);

    /**
     * Notifies the host about the state of the given page.
     */
    void notifyHostAboutPageState(UserWidgetPageEntry pageEntry);
}
