/*
 * Shows a car-mode tab that lists stored acceleration records in a vertical pager. When there are
 * no records, it shows an empty layout instead. Either layout's start button opens a fullscreen
 * measuring dialog. onViewCreated sets up the views, the adapter and the record service, and it
 * must run before onResume: loading needs the service, and the result handler needs the layouts
 * and the adapter. While the tab is resumed, it listens to the database helper, and every saved
 * record triggers a fresh load. Subclasses only choose, through isReactionMeasuring, whether the
 * tab lists and measures reaction records.
 */
package cz.quatano.android.oneapp.addon.acceleration.car.tab;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.acceleration.Application;
import cz.quatano.android.oneapp.addon.acceleration.adapter.RecordAdapter;
import cz.quatano.android.oneapp.addon.acceleration.car.dialog.AccelerationMeasureDialog;
import cz.quatano.android.oneapp.addon.acceleration.model.db.AccelerationRecordDbHelper;
import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.addon.acceleration.service.AccelerationRecordService;
import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Base class for tabs showing acceleration records
 *
 */

public abstract class CarTabAccelerationBase extends CarModeTabContent implements AccelerationRecordDbHelper.OnDbChangeListener {

    private AccelerationRecordService accelerationRecordService;
    /**
     * Set from the result of opening the measuring dialog; onBackPressed uses it to refresh the
     * list once the dialog is closed with back.
     */
    private boolean dialogShown = false;
    private RecordAdapter mAdapter;
    private View mContentLayout;
    private View mEmptyLayout;
    private VerticalPagerBundle mPager;
    /**
     * Holds the current load so that the next load can cancel it before replacing it.
     */
    private Subscription recordSubscription;

    @Override
    public void onEditAvailabilityChanged(boolean available) { }

    @Override
    public void onNewArgs(@NonNull Bundle args) { }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the tab registered for change callbacks until onPause. The helper stores listeners
        // in a set, so registering again does not duplicate the callback.
        Application.getInstance().getDbHelper().addDbChangeListener(this);
        loadAccelerationRecords();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.acceleration_car_tab_acceleration_reaction, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        recordSubscription.unsubscribe();
    }

    private void initService() {
        accelerationRecordService = new AccelerationRecordService(Application.getInstance().getDbHelper());
    }

    private void loadAccelerationRecords() {
        // Cancels a load still in flight, so results of an older query cannot arrive after newer
        // ones.
        if (recordSubscription != null) {
            recordSubscription.unsubscribe();
        }
        // Picks the query by the subclass flag. Both queries are subscribed on a new thread and
        // delivered on the main thread, because the handlers change view visibility.
        if (isReactionMeasuring()) {
            recordSubscription = accelerationRecordService.getBestRecordsWithReaction()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onResultsLoaded, this::onError);
        } else {
            recordSubscription = accelerationRecordService.getBestRecords()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onResultsLoaded, this::onError);
        }

    }

    private void onError(Throwable throwable) {
        Timber.e("Error in loading results. Error: " + throwable.getMessage());
    }

    private void onResultsLoaded(List<AccelerationRecord> accelerationRecords) {
        // Both layouts are hidden first so that exactly one ends visible: the empty layout for a
        // null or empty list, the content otherwise.
        mEmptyLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.GONE);

        if (accelerationRecords == null || accelerationRecords.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mAdapter.swapData(accelerationRecords);
            mContentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onStartMeasureClick() {
        // Without an attached context, no dialog opens and dialogShown keeps its previous value.
        if (getContext() == null) {
            return;
        }

        final Bundle args = new Bundle();
        // The dialog is told whether to measure reaction, matching the kind of records this tab
        // lists.
        args.putBoolean("arg_reaction", isReactionMeasuring());

        dialogShown  = Application.getInstance().showFullscreenDialog(AccelerationMeasureDialog.class, args, null);
    }

    @Override
    public boolean onBackPressed() {
        if (dialogShown) {
            // Re-runs the resume logic to reload the list, picking up any record saved in the
            // dialog. It then returns false without calling the superclass handler.
            onResume();
            dialogShown = false;
            return false;
        }

        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyLayout = view.findViewById(R.id.empty);
        mContentLayout = view.findViewById(R.id.content);
        mPager = view.findViewById(R.id.pager_bundle);

        view.findViewById(R.id.btn_start_empty).setOnClickListener(v -> onStartMeasureClick());
        view.findViewById(R.id.btn_start_content).setOnClickListener(v -> onStartMeasureClick());

        // The adapter gets the same reaction flag as the queries and the dialog.
        mAdapter = new RecordAdapter(getChildFragmentManager(), isReactionMeasuring());
        mPager.setAdapter(mAdapter);
        mPager.setPageTransformer(true, new CarHomeScreenPageTransformer());

        // The service is created here because loadAccelerationRecords, called from onResume and
        // onDbChanged, dereferences it.
        initService();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the tab so that records saved while it is paused trigger no loads.
        Application.getInstance().getDbHelper().removeDbChangeListener(this);
    }


    @Override
    public void onDbChanged() {
        loadAccelerationRecords();
    }

    protected abstract boolean isReactionMeasuring();

}
