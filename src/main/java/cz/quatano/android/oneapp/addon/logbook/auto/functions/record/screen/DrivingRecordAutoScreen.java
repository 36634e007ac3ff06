/*
 * Shows a summary of a logbook record on the car display: drive time, total time, start time,
 * distance, average consumption and trip temperature. onViewCreated binds the text views and then
 * starts a LogbookLoader under the loader_logbook_car id. onLoadFinished uses the loader's
 * validity and result to choose between the no-data panel and the content panel, and fills the
 * fields. The loader is destroyed under the same id in onDestroy.
 */
package cz.quatano.android.oneapp.addon.logbook.auto.functions.record.screen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.ui.ThreeSegmentAutoTextView;
import cz.quatano.android.oneapp.addon.logbook.loader.LogbookLoader;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Logbook driving record screen
 */
@SuppressWarnings("ConstantConditions")
public class DrivingRecordAutoScreen extends AutoAddonScreen implements LoaderManager.LoaderCallbacks<LogbookLoader.Result> {

    private ThreeSegmentAutoTextView mDriveTime;
    private ThreeSegmentAutoTextView mTotalTime;
    private ThreeSegmentAutoTextView mStart;
    private ThreeSegmentAutoTextView mTotalDistance;
    private ThreeSegmentAutoTextView mAverageConsumption;
    private ThreeSegmentAutoTextView mTripConditions;
    /**
     * Shown as alternatives: exactly one of mNoData and mContent is visible after each load
     * result.
     */
    private ViewGroup mNoData;
    private ViewGroup mContent;


    @Override
    public int getScreenTitle() {
        return R.string.logbook_auto_driving_record;
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.logbook_auto_screen_driving_record, container ,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(R.id.loader_logbook_car);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDriveTime = view.findViewById(R.id.drive_time_auto);
        mTotalTime = view.findViewById(R.id.total_time_auto);
        mStart = view.findViewById(R.id.start_auto);

        mTotalDistance = view.findViewById(R.id.total_distance_auto);
        mAverageConsumption = view.findViewById(R.id.avg_consumption_auto);
        mTripConditions = view.findViewById(R.id.trip_conditions_auto);
        mNoData = view.findViewById(R.id.no_data);
        mContent = view.findViewById(R.id.content_info);

        // Started only after every view is bound, because onLoadFinished writes to all of them
        // without null checks.
        getLoaderManager().initLoader(R.id.loader_logbook_car, null, DrivingRecordAutoScreen.this);
    }

    @NonNull
    @Override
    public Loader<LogbookLoader.Result> onCreateLoader(int id, @Nullable Bundle args) {
        // Any id and any args produce a LogbookLoader built on the application context.
        return new LogbookLoader(App.getInstance());
    }

    @Override
    public void onLoadFinished(Loader<LogbookLoader.Result> loader, LogbookLoader.Result data) {

        // The data argument is ignored; validity and result are read from the loader.
        if(loader instanceof LogbookLoader){
            LogbookLoader logbookLoader = (LogbookLoader) loader;
            // An invalid loader leaves only the no-data panel visible and touches no field.
            mNoData.setVisibility(logbookLoader.isValid() ? View.GONE : View.VISIBLE);
            mContent.setVisibility(logbookLoader.isValid() ? View.VISIBLE : View.GONE);
            if(logbookLoader.isValid()){
                LogbookLoader.Result result = logbookLoader.getResult();

                // A valid loader with a null result still falls back to the no-data panel.
                if(result != null){
                    // Day of month, abbreviated month name in the default locale, then 24-hour
                    // hours and minutes.
                    SimpleDateFormat format = new SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault());

                    mDriveTime.setValueText(result.mDriveTime);
                    mTotalTime.setValueText(result.mTotalTime);
                    // Each pair array holds the value text at index 0 and its unit text at index
                    // 1. Distance and temperature below use the same layout.
                    mAverageConsumption.setValueText(result.mAverageConsumption[0]);
                    mAverageConsumption.setUnitText(result.mAverageConsumption[1]);

                    mTotalDistance.setValueText(result.mTotalDistance[0]);
                    mTotalDistance.setUnitText(result.mTotalDistance[1]);

                    mStart.setValueText(format.format(result.mStartTime));

                    mTripConditions.setValueText(result.mTemperature[0]);
                    mTripConditions.setUnitText(result.mTemperature[1]);

                    mNoData.setVisibility(View.GONE);
                    mContent.setVisibility(View.VISIBLE);
                }else{
                    mNoData.setVisibility(View.VISIBLE);
                    mContent.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LogbookLoader.Result> loader) {

    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "aa_logbook_records";
    }
}
