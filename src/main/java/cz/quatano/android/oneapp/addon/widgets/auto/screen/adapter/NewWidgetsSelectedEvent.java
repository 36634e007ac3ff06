package cz.quatano.android.oneapp.addon.widgets.auto.screen.adapter;

/**
 * Event to tell main screen that widgets have been changed by user.
 */

public class NewWidgetsSelectedEvent {

    /**
     * -1 marks no specific widget position; the no-argument constructor leaves it at that value.
     */
    public int widgetPosition = -1;

    public NewWidgetsSelectedEvent () {}

    public NewWidgetsSelectedEvent (int widgetPosition) {
        this.widgetPosition = widgetPosition;
    }
}
