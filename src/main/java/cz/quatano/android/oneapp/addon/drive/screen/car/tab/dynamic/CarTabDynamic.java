/*
 * Shows driving statistics for the dynamic tab next to a hosted acceleration widget. A loader
 * registered in onCreateView delivers a two-dimensional array of formatted values, and onRideEntry
 * copies specific cells into the text views bound in onViewCreated; a null or empty result
 * restores placeholders instead. The widget is created in onViewCreated and told about visibility
 * in onStart and onStop. It is dropped when it asks to be released or when the view is destroyed.
 */
package cz.quatano.android.oneapp.addon.drive.screen.car.tab.dynamic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.loader.DynamicTabCarLoader;
import cz.quatano.android.oneapp.addon.drive.ui.ThreeSegmentTextView;
import cz.quatano.android.oneapp.addon.drive.ui.TwoSegmentTextView;
import cz.quatano.android.oneapp.addon.drive.widget.big.acceleration.AccelerationFaceliftWidget;
import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;

public class CarTabDynamic extends CarModeTabContent implements
        AddonWidgetHost,
        LoaderManager.LoaderCallbacks<Spanned[][]> {

    /**
     * Loader id within this fragment's loader manager; onCreateLoader ignores the id and always
     * builds the same loader.
     */
    private static final int DRIVE_VALUES_LOADER_ID = 3;

    private static final String CONTENT_GTM_VALUE = "carmode_drive_dynamic";

    @Nullable
    private AccelerationFaceliftWidget mWidget;
    private FrameLayout mWidgetContainer;

    private ThreeSegmentTextView mMaxSpeedValue;
    private TextView mAvgSpeedValue;

    private TwoSegmentTextView mAvgRpmValue;
    private TwoSegmentTextView mMaxRpmValue;

    private ThreeSegmentTextView mAveragePower;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // initLoader reuses an existing loader with this id rather than starting a new one, so
        // recreating the view keeps the loaded data.
        getLoaderManager().initLoader(DRIVE_VALUES_LOADER_ID, null, this);
        return layoutInflater.inflate(R.layout.drive_car_tab_dynamic, viewGroup, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The widget is null before the view exists, after it has been released, and after
        // onDestroyView.
        if(mWidget != null) {
            mWidget.onVisibilityChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mWidget != null) {
            mWidget.onVisibilityChanged(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed view hierarchy; onRideEntry and resetFields write to
        // these fields directly, so they are valid only between onViewCreated and onDestroyView.
        mWidget = null;
        mWidgetContainer = null;
        mMaxSpeedValue = null;
        mAvgSpeedValue = null;
        mAvgRpmValue = null;
        mMaxRpmValue = null;
        mAveragePower = null;
    }

    /**
     * Puts placeholder text into every statistic; the power caption is restored here because
     * onRideEntry replaces it with a loaded value.
     */
    private void resetFields() {
        mMaxSpeedValue.setValueText("-");
        mMaxSpeedValue.setUnitText("");
        mAvgSpeedValue.setText("-");
        mAveragePower.setValueText("-");
        mAveragePower.setUnitText("");
        // the layout's caption
        mAveragePower.setCaptionText(getString(R.string.drive_avg_power));
        mMaxRpmValue.setValueText("-");
        mAvgRpmValue.setValueText("-");
    }

    @Override
    public void releaseWidget(AddonWidget widget) {
        // Acts only when the widget asking to be released is the one hosted here; any other widget
        // is ignored.
        if (mWidget != null && mWidget == widget) {
            mWidget = null;
            mWidgetContainer.removeAllViews();
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return CONTENT_GTM_VALUE;
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {

    }

    @Override
    public Loader<Spanned[][]> onCreateLoader(int id, Bundle bundle) {
        return new DynamicTabCarLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<Spanned[][]> loader, Spanned[][] result) {
        onRideEntry(result);
    }

    private void onRideEntry(Spanned[][] result) {
        // A null or zero-length array means there is nothing to show, so placeholders are
        // restored.
        if (result == null || result.length <= 0) {
            resetFields();
            return;
        }

        // Rows are read by position: row 0 column 2 fills the average speed string; row 1 holds
        // power value, unit and caption in columns 0, 1 and 3; row 2 holds maximum speed value and
        // unit; rows 3 and 4 hold average and maximum rpm. The result must therefore have at least
        // five rows.
        mAvgSpeedValue.setText(getString(R.string.drive_avg_speed_dynamic, result[0][2]));

        mAveragePower.setValueText(result[1][0]);
        mAveragePower.setUnitText(result[1][1]);
        mAveragePower.setCaptionText(result[1][3]);

        mMaxSpeedValue.setValueText(result[2][0]);
        mMaxSpeedValue.setUnitText(result[2][1]);

        mAvgRpmValue.setValueText(result[3][0]);

        mMaxRpmValue.setValueText(result[4][0]);
    }

    @Override
    public void onLoaderReset(Loader<Spanned[][]> loader) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWidgetContainer = (FrameLayout)view.findViewById(R.id.widget_container);
        mAvgSpeedValue = (TextView) view.findViewById(R.id.averageSpeed);
        mAveragePower = (ThreeSegmentTextView) view.findViewById(R.id.averagePower);
        mMaxSpeedValue = (ThreeSegmentTextView) view.findViewById(R.id.max_speed_value);
        mAvgRpmValue = ((TwoSegmentTextView) view.findViewById(R.id.avg_rpm_value));
        mMaxRpmValue = ((TwoSegmentTextView) view.findViewById(R.id.max_rpm_value));

        Context context = getContext();
        if (context != null) {
            // The widget is created only when a context is available; without one, mWidget stays
            // null and the container stays empty.
            mWidget = new AccelerationFaceliftWidget(context, this, -1,  false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The widget fills the container and is centred in it.
            layoutParams.gravity = Gravity.CENTER;
            mWidgetContainer.addView(mWidget, layoutParams);
        }
        // Shows placeholders until the loader delivers its first result.
        resetFields();
    }

    @Override
    public void onNewArgs(@NonNull Bundle bundle) {
    }
}
