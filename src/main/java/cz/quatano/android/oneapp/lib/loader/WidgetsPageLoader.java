/*
 * Queries the widget pages on which any of ten slot columns, two big and eight small, equals the
 * given widget name, and records the position column of the first matching row.
 * POSITION_NOT_FOUND, -1, marks the case where nothing matched, and isPositionValid tests against
 * it.
 */
package cz.quatano.android.oneapp.lib.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;

/**
 * Finds the position of a widget page that contains the given widget.
 */
public class WidgetsPageLoader extends CursorLoader {

    public static final int POSITION_NOT_FOUND = -1;


    /**
     * Holds POSITION_NOT_FOUND until a load has completed.
     */
    int mPosition = POSITION_NOT_FOUND;

    public WidgetsPageLoader (final Context context, final String widgetName) {
        // The argument array must hold exactly ten copies of the name, one for each placeholder.
        // Adding or removing a slot column means changing both the selection and this array.
        super(context, UserWidgetPageEntry.CONTENT_URI, null,
              "big_widget_1 = ? OR "
              + "big_widget_2 = ? OR "
              + "small_widget_1 = ? OR "
              + "small_widget_2 = ? OR "
              + "small_widget_3 = ? OR "
              + "small_widget_4 = ? OR "
              + "small_widget_5 = ? OR "
              + "small_widget_6 = ? OR "
              + "small_widget_7 = ? OR "
              + "small_widget_8 = ?",
              new String[] { widgetName, widgetName, widgetName, widgetName, widgetName, widgetName, widgetName,
                             widgetName, widgetName, widgetName }, null);
    }

    @Override
    public Cursor loadInBackground () {
        final Cursor cursor = super.loadInBackground();
        // No sort order is passed, so the first row is whatever the provider returns first.
        if (cursor != null && cursor.getCount() > 0) {
            //we use only first used widget page for simplicity
            cursor.moveToFirst();
            mPosition = cursor.getInt(cursor.getColumnIndex("position"));
        } else {
            // Reset on every empty or failed load so a stale position from an earlier search is
            // not reported.
            mPosition = POSITION_NOT_FOUND;
        }

        return cursor;
    }

    public int getPosition () {
        return mPosition;
    }

    public boolean isPositionValid () {
        return mPosition != POSITION_NOT_FOUND;
    }
}
