package cz.quatano.android.oneapp.lib.data.db.car;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;
import com.tjeannin.provigen.helper.TableBuilder;

import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.data.db.DbProvider;

/**
 * One page of widgets. Each side shows either one big widget or up to four small ones. The setters
 * keep that rule by clearing the other kind on the same side.
 */
public class UserWidgetPageEntry extends BaseEntry {

    /**
     * Left screen, big widget if not null otherwise smaller widgets
     */
    /** Left delight/sport widget */
    @Column("TEXT")
    public static final String BIG_WIDGET_1 = "big_widget_1";
    /** Left smallest top widget */
    @Column("TEXT")
    public static final String SMALL_WIDGET_1 = "small_widget_1";
    /** Left smallest bottom widget */
    @Column("TEXT")
    public static final String SMALL_WIDGET_2 = "small_widget_2";
    /** Left smallest top widget */
    @Column("TEXT")
    public static final String SMALL_WIDGET_3 = "small_widget_3";
    /** Left smallest bottom widget */
    @Column("TEXT")
    public static final String SMALL_WIDGET_4 = "small_widget_4";
    /**
     * Right screen, big widget if not null otherwise smaller widgets
     */
    /** Right big widget */
    @Column("TEXT")
    public static final String BIG_WIDGET_2 = "big_widget_2";
    /** Right smallest top widget */
    @Column("TEXT")
    public static final String SMALL_WIDGET_5 = "small_widget_5";
    /** Right smallest bottom widget */
    @Column("TEXT")
    public static final String SMALL_WIDGET_6 = "small_widget_6";
    /** Right smallest top widget */
    @Column("TEXT")
    public static final String SMALL_WIDGET_7 = "small_widget_7";
    /** Right smallest bottom widget */
    @Column("TEXT")
    public static final String SMALL_WIDGET_8 = "small_widget_8";
    /** Page index */
    @Column("INTEGER")
    public static final String POSITION = "position";
    /** Contract's content uri */
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse(String.format(DbProvider.CONTENT_URI_BASE, "widget_page"));
    /**
     * Page index
     */
    public int mPosition;
    /**
     * Left screen, big widget if not null otherwise smaller widgets
     */
    /** Left delight/sport widget */
    public String mBigWidget1;
    /** Left smallest top widget */
    public String mSmallWidget1;
    /** Left smallest bottom widget */
    public String mSmallWidget2;
    /** Left smallest top widget */
    public String mSmallWidget3;
    /** Left smallest bottom widget */
    public String mSmallWidget4;
    /**
     * Right screen, big widget if not null otherwise smaller widgets
     */
    /** Right big widget */
    public String mBigWidget2;
    /** Right smallest top widget */
    public String mSmallWidget5;
    /** Right smallest bottom widget */
    public String mSmallWidget6;
    /** Right smallest top widget */
    public String mSmallWidget7;
    /** Right smallest bottom widget */
    public String mSmallWidget8;

    @WorkerThread
    public UserWidgetPageEntry(Cursor cursor) {
        super(cursor);

        mBigWidget1 = CursorUtils.getString(cursor, BIG_WIDGET_1, null);
        mSmallWidget1 = CursorUtils.getString(cursor, SMALL_WIDGET_1, null);
        mSmallWidget2 = CursorUtils.getString(cursor, SMALL_WIDGET_2, null);
        mSmallWidget3 = CursorUtils.getString(cursor, SMALL_WIDGET_3, null);
        mSmallWidget4 = CursorUtils.getString(cursor, SMALL_WIDGET_4, null);

        mBigWidget2 = CursorUtils.getString(cursor, BIG_WIDGET_2, null);
        mSmallWidget5 = CursorUtils.getString(cursor, SMALL_WIDGET_5, null);
        mSmallWidget6 = CursorUtils.getString(cursor, SMALL_WIDGET_6, null);
        mSmallWidget7 = CursorUtils.getString(cursor, SMALL_WIDGET_7, null);
        mSmallWidget8 = CursorUtils.getString(cursor, SMALL_WIDGET_8, null);

        // If the position column is missing or null, position is -1.
        mPosition = CursorUtils.getInteger(cursor, POSITION, -1);

    }

    /**
     * All widget slots start as null, so a new page is empty until widgets are set.
     */
    public UserWidgetPageEntry(int position) {
        mPosition = position;
    }

    public static void addConstraints(TableBuilder builder) {
        // Position is both unique and not null, so each page index has exactly one row. Inserting
        // a second row with the same index fails.
        builder.addConstraint(UserWidgetPageEntry.POSITION, "UNIQUE", "FAIL");
        builder.addConstraint(UserWidgetPageEntry.POSITION, "NOT NULL", "FAIL");
    }

    /**
     * This seeds two pages, at positions 0 and 1. Unused slots are written as explicit nulls.
     */
    public static void initData(SQLiteDatabase db) {
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put(UserWidgetPageEntry.BIG_WIDGET_1,
            "cz.quatano.android.oneapp.addon.otherwidgets.widgets.ClockWidget");

        contentValues1.put(UserWidgetPageEntry.SMALL_WIDGET_1, (String) null);
        contentValues1.put(UserWidgetPageEntry.SMALL_WIDGET_2, (String) null);
        contentValues1.put(UserWidgetPageEntry.SMALL_WIDGET_3, (String) null);
        contentValues1.put(UserWidgetPageEntry.SMALL_WIDGET_4, (String) null);

        contentValues1.put(UserWidgetPageEntry.BIG_WIDGET_2, (String) null);
        // Page 0 has a big widget on the left and small widgets on the right, in slots 5, 6 and 8.
        // Slot 7 stays empty.
        contentValues1.put(UserWidgetPageEntry.SMALL_WIDGET_5,
            "cz.quatano.oneapp.weather.widget.WeatherSmallWidget");
        contentValues1.put(UserWidgetPageEntry.SMALL_WIDGET_6,
            "cz.quatano.android.oneapp.addon.drive.widget.small.DriveCostWidget");
        contentValues1.put(UserWidgetPageEntry.SMALL_WIDGET_7, (String) null);
        contentValues1.put(UserWidgetPageEntry.SMALL_WIDGET_8,
            "cz.quatano.android.oneapp.mycar.widget.small.CurrentOutputPowerSmallWidget");

        contentValues1.put(UserWidgetPageEntry.POSITION, 0);
        db.insert(UserWidgetPageEntry.CONTENT_URI.getLastPathSegment(), null,
            contentValues1);

        ContentValues contentValues2 = new ContentValues();
        // Page 1 has a big widget on each side and no small widgets.
        contentValues2.put(UserWidgetPageEntry.BIG_WIDGET_1,
            "cz.quatano.android.oneapp.addon.drive.widget.big.EfficiencyWidget");

        contentValues2.put(UserWidgetPageEntry.SMALL_WIDGET_1, (String) null);
        contentValues2.put(UserWidgetPageEntry.SMALL_WIDGET_2, (String) null);
        contentValues2.put(UserWidgetPageEntry.SMALL_WIDGET_3, (String) null);
        contentValues2.put(UserWidgetPageEntry.SMALL_WIDGET_4, (String) null);

        contentValues2.put(UserWidgetPageEntry.BIG_WIDGET_2,
            "cz.quatano.android.oneapp.addon.drive.widget.big.DriveCostsWidget");
        contentValues2.put(UserWidgetPageEntry.SMALL_WIDGET_5, (String) null);
        contentValues2.put(UserWidgetPageEntry.SMALL_WIDGET_6, (String) null);
        contentValues2.put(UserWidgetPageEntry.SMALL_WIDGET_7, (String) null);
        contentValues2.put(UserWidgetPageEntry.SMALL_WIDGET_8, (String) null);

        contentValues2.put(UserWidgetPageEntry.POSITION, 1);
        db.insert(UserWidgetPageEntry.CONTENT_URI.getLastPathSegment(), null,
            contentValues2);
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        values.put(BIG_WIDGET_1, mBigWidget1);
        values.put(SMALL_WIDGET_1, mSmallWidget1);
        values.put(SMALL_WIDGET_2, mSmallWidget2);
        values.put(SMALL_WIDGET_3, mSmallWidget3);
        values.put(SMALL_WIDGET_4, mSmallWidget4);
        values.put(BIG_WIDGET_2, mBigWidget2);
        values.put(SMALL_WIDGET_5, mSmallWidget5);
        values.put(SMALL_WIDGET_6, mSmallWidget6);
        values.put(SMALL_WIDGET_7, mSmallWidget7);
        values.put(SMALL_WIDGET_8, mSmallWidget8);
        values.put(POSITION, mPosition);
    }

    /**
     * Get left big widget
     *
     * @return widget name
     */
    @Nullable
    public String getLeftBigWidget() {
        return mBigWidget1;
    }

    /**
     * Set left big widget
     */
    public void setLeftBigWidget(@Nullable String widget) {
        // Setting a big widget, even a null one, clears all four left small slots.
        mBigWidget1 = widget;
        // reset small on position
        mSmallWidget1 = null;
        mSmallWidget2 = null;
        mSmallWidget3 = null;
        mSmallWidget4 = null;
    }

    /**
     * Get list of left small widget
     *
     * @return array of widget names, or null when the left big widget is set
     */
    @Nullable
    public String[] getLeftSmallWidgets() {
        // When a left big widget is set, this returns null instead of the small slots. Callers
        // must check for null before indexing.
        return mBigWidget1 == null ? new String[] {
            mSmallWidget1, mSmallWidget2, mSmallWidget3, mSmallWidget4 }
            : null;
    }

    /**
     * Set List of left small widget
     *
     * @param widgets widget names
     */
    public void setLeftSmallWidgets(@Nullable String[] widgets) {
        // A non-null array must have at least four elements, or this throws
        // ArrayIndexOutOfBoundsException. Elements past index 3 are ignored. Passing null clears
        // all four slots.
        mSmallWidget1 = widgets != null ? widgets[0] : null;
        mSmallWidget2 = widgets != null ? widgets[1] : null;
        mSmallWidget3 = widgets != null ? widgets[2] : null;
        mSmallWidget4 = widgets != null ? widgets[3] : null;

        // small widgets are set, we should reset big widget
        mBigWidget1 = null;
    }

    /**
     * Get right big widget
     *
     * @return widget name
     */
    @Nullable
    public String getRightBigWidget() {
        return mBigWidget2;
    }

    /**
     * Set right big widget
     */
    public void setRightBigWidget(@Nullable String id) {
        // Setting the right big widget clears small slots 5 to 8, the same as on the left side.
        mBigWidget2 = id;
        mSmallWidget5 = null;
        mSmallWidget6 = null;
        mSmallWidget7 = null;
        mSmallWidget8 = null;
    }

    /**
     * Get List of Right small widget
     *
     * @return array of widget names, or null when the right big widget is set
     */
    @Nullable
    public String[] getRightSmallWidgets() {
        return mBigWidget2 == null ? new String[] {
            mSmallWidget5, mSmallWidget6, mSmallWidget7, mSmallWidget8 }
            : null;
    }

    /**
     * Set List of right small widget
     *
     * @param widgets widget names
     */
    public void setRightSmallWidgets(@Nullable String[] widgets) {

        // A non-null array needs at least four elements. Index 0 maps to slot 5 and index 3 maps
        // to slot 8.
        mSmallWidget5 = widgets != null ? widgets[0] : null;
        mSmallWidget6 = widgets != null ? widgets[1] : null;
        mSmallWidget7 = widgets != null ? widgets[2] : null;
        mSmallWidget8 = widgets != null ? widgets[3] : null;

        // small widgets are set, we should reset big widget
        mBigWidget2 = null;
    }

    /**
     * Get page index
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * Whether all page items are empty or not.
     *
     * @return true if page is empty, false otherwise
     */
    public boolean isEmpty() {
        // All ten slots are checked. Position does not count toward emptiness.
        return mSmallWidget1 == null
            && mSmallWidget2 == null
            && mSmallWidget3 == null
            && mSmallWidget4 == null
            && mSmallWidget5 == null
            && mSmallWidget6 == null
            && mSmallWidget7 == null
            && mSmallWidget8 == null
            && mBigWidget1 == null
            && mBigWidget2 == null;
    }

    /**
     * Get widget name at position
     *
     * @param position   position of widget
     * @param isBigWidget widget size
     */
    @Nullable
    public String getWidgetAtposition(int position, boolean isBigWidget) {
        String widget = null;
        if (isBigWidget) {
            // For big widgets, only position 0 means left. Any other value returns the right big
            // widget.
            widget = position == 0 ? getLeftBigWidget() : getRightBigWidget();
        } else {
            // Small positions 0 to 3 are the left slots and 4 to 7 are the right slots. For
            // example, position 6 reads index 2 of the right array, which is slot 7. A negative
            // position or one of 8 or more throws.
            if (position < 4) {
                // The result is null when that side holds a big widget.
                if (getLeftSmallWidgets() != null) {
                    widget = getLeftSmallWidgets()[position];
                }
            } else {
                if (getRightSmallWidgets() != null) {
                    widget = getRightSmallWidgets()[position - 4];
                }
            }
        }
        return widget;
    }

    /**
     * Remove widget from page.
     *
     * @param widget widget name
     */
    public void removeWidget(String widget) {
        // A null name is ignored.
        if (widget != null) {
            // Every slot holding this name is cleared, not just the first match. Clearing a big
            // widget leaves the small slots on that side as they are.
            if (widget.equals(mBigWidget1)) {
                mBigWidget1 = null;
            }
            if (widget.equals(mSmallWidget1)) {
                mSmallWidget1 = null;
            }
            if (widget.equals(mSmallWidget2)) {
                mSmallWidget2 = null;
            }
            if (widget.equals(mSmallWidget3)) {
                mSmallWidget3 = null;
            }
            if (widget.equals(mSmallWidget4)) {
                mSmallWidget4 = null;
            }
            if (widget.equals(mBigWidget2)) {
                mBigWidget2 = null;
            }
            if (widget.equals(mSmallWidget5)) {
                mSmallWidget5 = null;
            }
            if (widget.equals(mSmallWidget6)) {
                mSmallWidget6 = null;
            }
            if (widget.equals(mSmallWidget7)) {
                mSmallWidget7 = null;
            }
            if (widget.equals(mSmallWidget8)) {
                mSmallWidget8 = null;
            }
        }
    }
}
