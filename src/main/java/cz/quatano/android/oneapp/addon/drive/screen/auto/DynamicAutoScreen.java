/*
 * Shows live figures for the ride in progress on an Android Auto screen. A CursorLoader queries
 * ride rows that have no end time, and the first row fills max and average speed, max and average
 * RPM, and max left and right G. When there is no such row, every field shows "-". An
 * AccelerationWidget fills the widget container and is told when the screen starts and stops. View
 * references are bound in onViewCreated and cleared in onDestroyView.
 */
package cz.quatano.android.oneapp.addon.drive.screen.auto;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.ui.ThreeSegmentAutoTextView;
import cz.quatano.android.oneapp.addon.drive.ui.TwoSegmentTextView;
import cz.quatano.android.oneapp.addon.drive.widget.big.AccelerationWidget;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;

/**
 * Dynamic android auto screen showing acceleration widget and basic data
 */
public class DynamicAutoScreen extends AutoAddonScreen implements AddonWidgetHost,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Ride entry loader Id
     */
    private static final int RIDE_ENTRY_LOADER = 3;

    /**
     * Container of custom widget
     */
    FrameLayout mWidgetContainer;
    /**
     * Container of max speed value and units
     */
    ThreeSegmentAutoTextView mMaxSpeedValue;
    /**
     * Container of average speed value and units
     */
    ThreeSegmentAutoTextView mAvgSpeedValue;
    /**
     * Container of average RPM
     */
    TwoSegmentTextView mAvgRpmValue;
    /**
     * Container of max RPM
     */
    TwoSegmentTextView mMaxRpmValue;
    /**
     * Container of max left G
     */
    TwoSegmentTextView mMaxLeftGValue;
    /**
     * Container of max right G
     */
    TwoSegmentTextView mMaxRightGValue;

    /**
     * Big widget
     */
    @Nullable
    private AccelerationWidget mWidget;

    @Override
    public int getScreenTitle() {
        return R.string.drive_auto_dynamic_menu_title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initLoader reuses an existing loader with this id and its last result. Otherwise it
        // calls onCreateLoader.
        getLoaderManager().initLoader(RIDE_ENTRY_LOADER, null, this);
        return inflater.inflate(R.layout.drive_auto_logging_dynamic, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // mWidget is null when no context was available at view creation, or after releaseWidget
        // dropped it.
        if (mWidget != null) {
            mWidget.onVisibilityChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mWidget != null) {
            mWidget.onVisibilityChanged(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the destroyed view hierarchy so this screen does not hold it after the view is
        // gone.
        mWidgetContainer = null;
        mMaxSpeedValue = null;
        mAvgSpeedValue = null;
        mAvgRpmValue = null;
        mMaxRpmValue = null;
        mMaxLeftGValue = null;
        mMaxRightGValue = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWidgetContainer = view.findViewById(R.id.widget_container);
        mMaxSpeedValue = view.findViewById(R.id.max_speed_value);
        mAvgSpeedValue = view.findViewById(R.id.avg_speed_value);
        mAvgRpmValue = view.findViewById(R.id.avg_rpm_value);
        mMaxRpmValue = view.findViewById(R.id.max_rpm_value);
        mMaxLeftGValue = view.findViewById(R.id.max_left_g_value);
        mMaxRightGValue = view.findViewById(R.id.max_right_g_value);

        // Without a context, no widget is made and the container stays empty.
        if (getContext() != null) {
            //Create new big widget
            mWidget = new AccelerationWidget(getContext(), this, Color.WHITE, false);
            //Add widget to it's container
            FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The widget fills the whole container and is centred in it.
            llp.gravity = Gravity.CENTER;
            mWidgetContainer.addView(mWidget, llp);
        }

        // Placeholders show until the loader delivers a row. This runs after every findViewById
        // because resetFields dereferences those fields.
        resetFields();
    }

    /**
     * Update fields to show no data.
     */
    private void resetFields() {
        // Unit texts are blanked so no units remain beside "-". The RPM and G fields only have
        // value text.
        mMaxSpeedValue.setValueText("-");
        mMaxSpeedValue.setUnitText("");
        mAvgSpeedValue.setValueText("-");
        mAvgSpeedValue.setUnitText("");
        mMaxRpmValue.setValueText("-");
        mAvgRpmValue.setValueText("-");
        mMaxLeftGValue.setValueText("-");
        mMaxRightGValue.setValueText("-");

    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {
        // Nothing
    }

    @Override
    public void releaseWidget(AddonWidget widget) {
        // Only the widget this screen owns is released. Any other widget passed in is ignored, and
        // clearing the container removes the widget view.
        if (mWidget != null && mWidget == widget) {
            mWidget = null;
            mWidgetContainer.removeAllViews();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects rides whose end_time is null. No sort order is given, so which row comes first
        // when several match is left to the provider.
        return new CursorLoader(getContext(), RideEntry.CONTENT_URI, null, "end_time IS NULL",
                null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor stays owned by the loader. onRideEntry only reads its first row.
        onRideEntry(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Nothing
    }

    /**
     * Fill fields from the current ride entry cursor.
     *
     * @param c Cursor
     */
    private void onRideEntry(Cursor c) {

        // moveToFirst is false on an empty cursor, so a missing open ride resets the fields to
        // "-".
        if (c != null && c.moveToFirst()) {
            RideEntry rideEntry = new RideEntry(c);

            AppUnitEnum units = Application.getInstance().getUnits();
            // The stored speed is multiplied by 1000 and treated as metres per second. For
            // example, 0.025 becomes 25.0 before conversion to the user's units. Element 0 is the
            // value and element 1 is the unit.
            Spanned[] speed = SpeedUnit.format(getContext(), rideEntry.mMaxVehicleSpeed * 1000.0, SpeedUnit.mps,
                    units);
            mMaxSpeedValue.setValueText(speed[0]);
            mMaxSpeedValue.setUnitText(speed[1]);
            speed = SpeedUnit.format(getContext(), rideEntry.mAvrgVehicleSpeed * 1000.0, SpeedUnit.mps, units);
            mAvgSpeedValue.setValueText(speed[0]);
            mAvgSpeedValue.setUnitText(speed[1]);
            // RPM values are shown with no decimals.
            mMaxRpmValue.setValueText(DataFormatUtils.formatDoubleZeroDecimal(rideEntry.mMaxEngineSpeed));
            mAvgRpmValue.setValueText(DataFormatUtils.formatDoubleZeroDecimal(rideEntry.mAvrgEngineSpeed));
            // Left acceleration goes through Math.abs, so a stored -0.4 displays as 0.4. Right
            // acceleration is shown as stored.
            mMaxLeftGValue.setValueText(DataFormatUtils.formatDoubleOneDecimal(Math.abs(rideEntry.mMaxLeftAcceleration)));
            mMaxRightGValue.setValueText(DataFormatUtils.formatDoubleOneDecimal(rideEntry.mMaxRightAcceleration));
        } else {
            resetFields();
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "aa_drive_dynamic";
    }
}
