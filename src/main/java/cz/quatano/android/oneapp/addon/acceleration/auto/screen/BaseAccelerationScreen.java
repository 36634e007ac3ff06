/*
 * Shows up to the three best acceleration records as rows in a list, followed by a button that
 * opens the measuring screen. Subclasses decide through isReactionMeasuring whether the
 * reaction-time variant is shown. onViewCreated finds the list container and builds the record
 * service. onResume registers the screen as a database change listener and loads records, and
 * onPause unregisters it. Each load, whether it comes from onResume or from onDbChanged, cancels
 * the previous subscription, queries on a new thread and rebuilds the list on the main thread, so
 * only the latest result is drawn.
 */
package cz.quatano.android.oneapp.addon.acceleration.auto.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.acceleration.Application;
import cz.quatano.android.oneapp.addon.acceleration.model.db.AccelerationRecordDbHelper;
import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.addon.acceleration.service.AccelerationRecordService;
import cz.quatano.android.oneapp.addon.acceleration.util.SpeedUtil;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.lib.R;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public abstract class BaseAccelerationScreen extends AutoAddonScreen implements AccelerationRecordDbHelper.OnDbChangeListener {
    /**
     * Places double as list indexes: the record at index 0, 1 or 2 of the loaded list is drawn
     * with the place of the same number, which also picks its star icon.
     */
    private static final int FIRST_PLACE = 0;
    private static final int SECOND_PLACE = 1;
    private static final int THIRD_PLACE = 2;

    /**
     * Rows are added here by onResultsLoaded and cleared before each redraw; it is set in
     * onViewCreated, before any load is started from onResume.
     */
    private LinearLayout mLinearLayoutRecordContainer;

    private AccelerationRecordService accelerationRecordService;
    /**
     * Holds the current load; it is replaced on each load and cancelled on stop so that a late
     * result is not delivered.
     */
    private Subscription recordSubscription;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle bundle) {
        return inflater.inflate(R.layout.acceleration_auto_screen, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a query that may still be running so that its result does not reach the list
        // after the screen stops; the field is assigned only by loadAccelerationRecords, which
        // onResume runs before a stop.
        recordSubscription.unsubscribe();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLinearLayoutRecordContainer = view.findViewById(R.id.accelerationRecordsContainer);
        // The service must exist before onResume calls loadAccelerationRecords, which uses it.
        initService();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so database changes stop triggering reloads
        // while the screen is paused.
        Application.getInstance().getDbHelper().removeDbChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getInstance().getDbHelper().addDbChangeListener(this);
        // Loads at once so the list shows records saved while the screen was paused, when it
        // received no change callbacks.
        loadAccelerationRecords();
    }

    @Override
    public void onEditAvailabilityChanged(final boolean b) {
        // nothing
    }

    /**
     * init the accelerationRecordService
     */
    private void initService() {
        accelerationRecordService = new AccelerationRecordService(Application.getInstance().getDbHelper());
    }

    /**
     * load records from DB and invoke UI change
     */
    private void loadAccelerationRecords() {
        // Cancelling the earlier load first keeps two results from both rebuilding the container.
        if (recordSubscription != null) {
            recordSubscription.unsubscribe();
        }
        // The variant picks which query runs; both results go to the same handlers, which build
        // rows on the main thread or log the failure.
        if (isReactionMeasuring()) {
            recordSubscription = accelerationRecordService.getBestRecordsWithReaction()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(records -> onResultsLoaded(records),
                               throwable -> onError(throwable));
        } else {
            recordSubscription = accelerationRecordService.getBestRecords()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(records -> onResultsLoaded(records),
                               throwable -> onError(throwable));
        }
    }

    /**
     * Error in DB handling
     */
    private void onError(Throwable throwable) {
        // Failures are only logged, and the list keeps whatever it showed before.
        Timber.e("Error in loading results. Error: " + throwable.getMessage());
    }

    /**
     * records loaded - add to UI
     *
     * @param accelerationRecords the records
     */
    private void onResultsLoaded(List<AccelerationRecord> accelerationRecords) {
        // clear container
        mLinearLayoutRecordContainer.removeAllViews();
        mLinearLayoutRecordContainer.invalidate();

        // A null or empty result leaves only the start button. For example, with two records, rows
        // for places 0 and 1 are added and then the button; records after the third are never
        // shown.
        if (accelerationRecords != null && !accelerationRecords.isEmpty()) {
            // append first record
            appendRecordLine(FIRST_PLACE, accelerationRecords.get(0));

            final int recordsSize = accelerationRecords.size();

            // check records size and invoke record append
            if (recordsSize >= 2) {
                appendRecordLine(SECOND_PLACE, accelerationRecords.get(SECOND_PLACE));
            }

            if (recordsSize >= 3) {
                appendRecordLine(THIRD_PLACE, accelerationRecords.get(THIRD_PLACE));
            }
        }

        // finally append start measure button
        appendStartMeasureButton();
    }

    /**
     * for given position, append record into container
     *
     * @param recordPlace the position to append
     * @param record      the acceleration record
     */
    private void appendRecordLine(final int recordPlace, final AccelerationRecord record) {
        // A fresh row layout is inflated for each record; because attachToRoot is false, it joins
        // the list only through the addView call below.
        final RelativeLayout container = (RelativeLayout) getLayoutInflater(null).inflate(
                R.layout.acceleration_auto_item_record, mLinearLayoutRecordContainer, false);
        final ImageView starIcon = container.findViewById(R.id.recordStarIcon);
        final TextView timeText = container.findViewById(R.id.acceleration_item_time);
        final TextView reactionText = container.findViewById(R.id.acceleration_item_reaction);

        final Context application = Application.getInstance();
        // Places 0, 1 and 2 get the first, second and third star, and any other place hides the
        // icon.
        switch (recordPlace) {
            case 0:
                starIcon.setImageDrawable(application.getDrawable(R.drawable.ic_star_first));
                break;
            case 1:
                starIcon.setImageDrawable(application.getDrawable(R.drawable.ic_star_second));
                break;
            case 2:
                starIcon.setImageDrawable(application.getDrawable(R.drawable.ic_star_third));
                break;
            default:
                starIcon.setVisibility(View.GONE);
                break;
        }

        // if reaction, append reaction time into text view
        if (isReactionMeasuring()) {
            reactionText.setVisibility(View.VISIBLE);

            // A record with no reaction value is shown with a reaction time of zero.
            final Long reaction = record.getReaction();
            final String reactionTime = SpeedUtil.formatTimeToSecondsAndMillis(reaction != null ? reaction : 0L);
            reactionText.setText(getResources().getString(R.string.acceleration_record_reaction_time, reactionTime));
        }

        timeText.setText(getResources().getString(R.string.acceleration_record_time, SpeedUtil.formatTimeToSecondsAndMillis(record.getTime())));

        mLinearLayoutRecordContainer.addView(container);

        // separator
        final View separator = new View(getContext());
        // The separator is a full-width line one pixel high, added after every record row.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

        separator.setLayoutParams(params);
        separator.setBackgroundColor(getResources().getColor(R.color.acceleration_ruler_horizontal));
        mLinearLayoutRecordContainer.addView(separator);
    }

    /**
     * append the button at the end of the list
     */
    private void appendStartMeasureButton() {
        // record button wrapper
        final View container = getLayoutInflater(null).inflate(
                R.layout.acceleration_auto_record_button, mLinearLayoutRecordContainer, false);
        // A click anywhere on the inflated button layout starts a measurement.
        container.setOnClickListener(v -> onStartMeasureClick());

        final View separator = new View(getContext());
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

        separator.setLayoutParams(params);
        separator.setBackgroundColor(getResources().getColor(R.color.acceleration_ruler_horizontal));

        // add it to the container
        mLinearLayoutRecordContainer.addView(container);
        // The button gets its own separator below it, the same as each record row.
        mLinearLayoutRecordContainer.addView(separator);
    }

    /**
     * if a measure button is clicked
     */
    private void onStartMeasureClick() {
        if (getContext() != null) {
            // The measuring screen is started through an intent whose action is its class name;
            // "arg_reaction" tells it which variant to run.
            final Intent intent = new Intent(AccelerationMeasureScreen.class.getName());
            intent.putExtra("arg_reaction", isReactionMeasuring());
            Application.getInstance().startScreen(intent);
        }
    }

    /**
     * indicate that reaction is or is not measured with this screen
     *
     * @return true if reaction is measured with it
     */
    protected abstract boolean isReactionMeasuring();

    @Override
    public void onDbChanged() {
        // Called by the database helper only while the screen is registered, between onResume and
        // onPause; it reloads the whole list.
        loadAccelerationRecords();
    }
}
