package cz.quatano.android.oneapp.addonlib.tools.context;

import android.content.Intent;
import android.os.Bundle;

import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;

/**
 * Is a set of methods/fields to access OneApp launcher functionality
 *
 */
public final class AddonIntent {

    /**
     * Private constructor to prevent instantiation
     */
    private AddonIntent() {
    }


    /**
     * Widget action for screen widget
     */
    public static final String WIDGET_SCREEN = "screen_widget";

    /**
     * Returns intent for specified widget that can be used in
     * {@link android.content.Context#startActivity(Intent)}. This intent will let
     * OneApp handle displaying widget to user
     *
     * @param widget Requested widget that will be displayed in OneApp
     * @return Intent for Context method
     */
    public static Intent getWidgetIntent(Class<? extends AddonWidget> widget) {
        // The same string serves as both the intent action and the extra key, so a receiver reads
        // the widget class name back under the action name.
        final Intent intent = new Intent(WIDGET_SCREEN);

        final Bundle args = new Bundle();
        // Stores the fully qualified class name, so moving or renaming the widget class changes
        // the value the receiver gets.
        args.putString(WIDGET_SCREEN, widget.getName());
        intent.putExtras(args);

        return intent;
    }

}
