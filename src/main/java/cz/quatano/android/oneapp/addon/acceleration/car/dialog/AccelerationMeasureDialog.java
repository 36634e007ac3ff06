/*
 * Runs a car acceleration or reaction-time measurement as a full-screen dialog driven by vehicle
 * data from the MIB client. Speed readings arrive through onDataUpdate, are converted to the app's
 * unit on the main thread, and move a set of boolean flags between waiting, countdown, measuring
 * and finished states. In acceleration mode the stopwatch starts at the first positive speed after
 * standing; in reaction mode a standing car triggers a paged countdown whose end starts both
 * stopwatches, and the first positive speed stops the reaction one. A Handler loop re-checks the
 * run every 31 ms until SpeedUtil.checkSpeed accepts the speed or 30 seconds pass. The finished
 * run is saved on a background thread, and its rank picks the result screen.
 */
package cz.quatano.android.oneapp.addon.acceleration.car.dialog;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.navigationbutton.BottomNavigationButton;
import cz.quatano.android.oneapp.addon.acceleration.Application;
import cz.quatano.android.oneapp.addon.acceleration.adapter.CountDownAdapter;
import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.addon.acceleration.service.AccelerationRecordService;
import cz.quatano.android.oneapp.addon.acceleration.util.SoundAccelerationManager;
import cz.quatano.android.oneapp.addon.acceleration.util.SpeedUtil;
import cz.quatano.android.oneapp.addon.acceleration.util.Stopwatch;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorPosition;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Acceleration main addon dialog.
 * Shows acceleration or reaction measuring screen. Save executed record to database.
 */
public class AccelerationMeasureDialog
        extends AddonFullscreenDialog
        implements DataListener {

    /**
     * Boolean argument read in onViewCreated and getGtmValue; true selects reaction measuring,
     * absent or false selects plain acceleration.
     */
    public static final String ARG_MEASURE_REACTION = "arg_reaction";

    /**
     * Message codes for mTimerHandler: start runs the stopwatch and the refresh loop, stop ends it
     * and saves, update re-checks the run.
     */
    private final int MSG_START_TIMER = 0;
    private final int MSG_STOP_TIMER = 1;
    private final int MSG_UPDATE_TIMER = 2;

    /**
     * Once mStopWatch reaches this many milliseconds while measuring, updateTimer stops the run
     * and shows the limit screen instead of saving.
     */
    private final long MAX_MEASURING_TIME = 30000L; // 30 sec
    /**
     * Length of each countdown page; onTick divides the remaining time by it to get the page
     * index.
     */
    private final long COUNTDOWN_TIME_BEFORE_START = 1000L; // 1 sec
    /**
     * Half of this value is both the CountDownTimer tick interval and the extra time added to the
     * countdown, so the first tick lands on the page count.
     */
    private final long COUNTDOWN_TICK_TIME = 1000L; // 1 sec

    /**
     * Used as a delay in milliseconds between MSG_UPDATE_TIMER messages, so roughly 32 checks run
     * per second.
     */
    private final int REFRESH_RATE = 31; //30Hz

    private ViewPager mCountDownViewPager;
    private TextView mTimeTracking;
    private TextView mStopCarTextView;
    private BottomNavigationButton mButtonClose;
    private BottomNavigationButton mRetryButton;

    private CountDownAdapter mCountDownAdapter;

    private AccelerationRecordService mRecordService;

    private View mResultContainer;
    private ImageView mResultIcon;
    private TextView mResultReaction;
    private TextView mResultTime;
    private TextView mResultSentence;

    private LinearLayout mLimitExceededContainer;
    private TextView mLimitText;

    private SoundAccelerationManager mSoundAccelerationManager;

    /**
     * Main-thread handler created in initTimer; it carries the timer messages and the delayed
     * countdown check, and onStop clears everything queued on it.
     */
    private Handler mTimerHandler;
    private CountDownTimer mCountDownTimer;
    /**
     * Pending one-second speed check from waitForCountDown, kept so stopAll can remove it.
     */
    private Runnable mCountDownCheck;
    private MibClient mMibClient;
    /**
     * State flags read by canStartMeasuring; a zero-speed reading starts a new attempt only while
     * all four waiting and measuring flags are false.
     */
    private boolean mMeasuringInProgress = false;
    private boolean mCountDownInProgress = false;
    private boolean mWaitingForCountDown = false;
    private boolean mWaitingForAccelerate = false;
    /**
     * Set by stopAll and cleared only by restartMeasuring, so a car standing after a finished run
     * does not start another one on its own.
     */
    private boolean mMeasuringFinished = false;

    /**
     * -1 means no valid reading has arrived yet, which keeps waitForCarStopOrAcceleration from
     * starting anything on first display.
     */
    private double mActualSpeed = -1;

    private boolean mReactionMeasuring = false;

    /**
     * Times the run: from the first positive speed in acceleration mode, or from the countdown's
     * last page in reaction mode.
     */
    private Stopwatch mStopWatch = new Stopwatch();
    /**
     * Runs from the countdown's last page until the first positive speed; only used and saved in
     * reaction mode.
     */
    private Stopwatch mStopWatchReaction = new Stopwatch();

    /**
     * Latest converted reading that updateTimer passes to SpeedUtil.checkSpeed; stopTimer nulls it
     * so no further check uses it.
     */
    private VehicleSpeed mActualSpeedData;
    /**
     * Filled from VehicleID updates and written into the saved record; onStop clears it, so a
     * record saved before a new ID arrives carries null.
     */
    private String mVin;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.acceleration_car_dialog_measure, container, false);
    }


    /**
     * Subscribes to speed, accelerator and vehicle ID data for as long as the dialog is started,
     * and takes audio focus for the countdown and result sounds; mSoundAccelerationManager is
     * already set because onViewCreated runs first.
     */
    @Override
    public void onStart() {
        super.onStart();
        mMibClient = Application.getInstance().getMibDataClient();
        if (mMibClient != null) {
            mMibClient.addDataListener(this, VehicleSpeed.class);
            mMibClient.addDataListener(this, AcceleratorPosition.class);
            mMibClient.addDataListener(this, VehicleID.class);
        }
        if (getActivity() != null) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        mSoundAccelerationManager.requestAudioFocus((CarActivity) getActivity());
    }


    /**
     * Undoes onStart and drops any queued timer messages or countdown check, so a pending step
     * cannot touch the views after the dialog is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mMibClient != null) {
            mMibClient.releaseDataListener(this);
        }

        if (mTimerHandler != null) {
            mTimerHandler.removeCallbacksAndMessages(null);
        }

        if (mCountDownInProgress || mWaitingForCountDown) {
            // An unfinished countdown is dropped here. The next zero speed after onStart starts it
            // again.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            mCountDownInProgress = false;
            mWaitingForCountDown = false;
            showWaitForCarStopScreen();
        }

        // The vehicle ID is fetched again by the listener registered in the next onStart.
        mVin = null;

        if (getActivity() != null) {
            getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

            if (getActivity() instanceof CarActivity) {
                CarActivity activity = (CarActivity) getActivity();
                // Audio focus is released half a second later on the main thread, after the volume
                // stream is reset.
                ThreadUtils.getMainThreadHandler().postDelayed(() -> {
                    if (mSoundAccelerationManager != null) {
                        mSoundAccelerationManager.releaseAudioFocus(activity);
                    }
                }, 500);
            }
        }
    }


    /**
     * Binds the views, builds the record service, the countdown pager and the timer handler, then
     * shows the stop-the-car screen; initTimer must run before any speed update can reach
     * resolveMeasuring, which posts to mTimerHandler.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSoundAccelerationManager = SoundAccelerationManager.getInstance(Application.getInstance());

        // Without arguments the dialog measures plain acceleration.
        if (getArguments() != null) {
            mReactionMeasuring = getArguments().getBoolean(ARG_MEASURE_REACTION);
        }

        mStopCarTextView = (TextView) view.findViewById(R.id.acceleration_measure_stop_car);
        mCountDownViewPager = (ViewPager) view.findViewById(R.id.acceleration_countdown_view_pager);
        mTimeTracking = (TextView) view.findViewById(R.id.time_tracking);

        mResultContainer = view.findViewById(R.id.result_container);
        mResultIcon = (ImageView) view.findViewById(R.id.result_icon);
        mResultReaction = (TextView) view.findViewById(R.id.result_reaction);
        mResultTime = (TextView) view.findViewById(R.id.result_time);
        mResultSentence = (TextView) view.findViewById(R.id.result_sentence);

        mButtonClose = (BottomNavigationButton) getView().findViewById(R.id.acceleration_dialog_button_close);
        mButtonClose.setOnClickListener(v -> AccelerationMeasureDialog.this.dismiss(Application.getInstance()));
        mRetryButton = (BottomNavigationButton) view.findViewById(R.id.acceleration_button_start_again);
        mRetryButton.setOnClickListener(v -> restartMeasuring());

        mLimitExceededContainer = (LinearLayout) view.findViewById(R.id.container_limit_exceeded);
        mLimitText = (TextView) view.findViewById(R.id.limit_text);

        initService();
        initRecycler();
        initTimer();

        // mActualSpeed is still -1 here, so this only shows the waiting screen; measuring starts
        // on the first zero-speed reading.
        waitForCarStopOrAcceleration();
    }


    /**
     * Returns one of two fixed labels chosen by the same reaction argument as onViewCreated.
     */
    @Nullable
    @Override
    protected String getGtmValue() {
        return getArguments() != null && getArguments().getBoolean(ARG_MEASURE_REACTION)
                ? "carmode_acc_measure_reaction"
                : "carmode_acc_measure";
    }


    /**
     * Cancels the countdown, the pending check and the stopwatch before the dialog goes, so no
     * timer callback runs against a dismissed dialog.
     */
    @Override
    public boolean dismiss(AddonApplication app) {
        // stop sound when dismissed
        mSoundAccelerationManager.stopCurrentSound();
        stopAll();
        return super.dismiss(app);
    }


    /**
     * Called on a zero-speed reading or a retry: reaction mode waits a second and then counts
     * down, acceleration mode arms the start on the next positive speed.
     */
    private void resolveMeasuring() {
        if (mReactionMeasuring) {
            waitForCountDown();
        } else {
            waitForAccelerate();
        }
    }


    private void initService() {
        mRecordService = new AccelerationRecordService(Application.getInstance().getDbHelper());
    }


    /**
     * Sets up the countdown pages; their count sets the countdown length in startCountDown.
     */
    private void initRecycler() {
        mCountDownAdapter = new CountDownAdapter(getContext());
        mCountDownViewPager.setAdapter(mCountDownAdapter);
        // Keeps up to three pages on each side of the current one alive, so jumping between
        // countdown pages does not rebuild them.
        mCountDownViewPager.setOffscreenPageLimit(3);
    }


    /**
     * Shared by first display and retry; it always shows the stop screen first.
     */
    private void waitForCarStopOrAcceleration() {
        // A retry resolves measuring at once only if the last real speed was 0. On first display
        // the speed is still -1, so nothing starts here.
        showWaitForCarStopScreen();
        if (mActualSpeed == 0) {
            resolveMeasuring();
        }
    }


    /**
     * The flag makes the next positive speed in onVehicleSpeedUpdate start the stopwatch.
     */
    private void waitForAccelerate() {
        mWaitingForAccelerate = true;
        showWaitForAccelerateScreen();
    }


    /**
     * Shows the countdown starting on its last page; the pager is hidden while the page is set, so
     * the jump to the last page is not shown.
     */
    private void showCountDownScreen() {
        mCountDownViewPager.setVisibility(View.GONE);
        mCountDownViewPager.setCurrentItem(mCountDownAdapter.getCount() - 1, false);
        mCountDownViewPager.setVisibility(View.VISIBLE);

        mStopCarTextView.setVisibility(View.GONE);
        mTimeTracking.setVisibility(View.GONE);
        mLimitExceededContainer.setVisibility(View.GONE);
        mResultContainer.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
    }


    /**
     * Confirms the car is still standing before counting down; while the flag is set,
     * canStartMeasuring rejects further zero readings, so only one check is pending.
     */
    private void waitForCountDown() {
        mWaitingForCountDown = true;
        mCountDownCheck = () -> {
            if (mActualSpeed == 0) {
                mStopCarTextView.setVisibility(View.GONE);
                startCountDown();
            } else {
                // Clearing the flag lets a later zero reading try again through canStartMeasuring.
                mWaitingForCountDown = false;
            }
        };
        mTimerHandler.postDelayed(mCountDownCheck, 1000); // wait for vehicle speed 1 second
    }


    /**
     * Reuses the stop-the-car layout, then swaps the text to the accelerate prompt and plays the
     * ready sound.
     */
    private void showWaitForAccelerateScreen() {
        showWaitForCarStopScreen();

        mStopCarTextView.setText(R.string.acceleration_accelerate_to_start);
        mSoundAccelerationManager.playSound(SoundAccelerationManager.SOUND_1);
    }


    private void showWaitForCarStopScreen() {
        // Stops any sound still playing from the previous state before this screen appears.
        mSoundAccelerationManager.stopCurrentSound();
        mStopCarTextView.setText(R.string.acceleration_dialog_stop_car);

        mStopCarTextView.setVisibility(View.VISIBLE);
        mTimeTracking.setVisibility(View.GONE);
        mCountDownViewPager.setVisibility(View.GONE);
        mLimitExceededContainer.setVisibility(View.GONE);
        mResultContainer.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
    }


    /**
     * Shown by updateTimer when the 30-second limit passes; the retry button is the way out,
     * because mMeasuringInProgress stays set and blocks a new start until restartMeasuring clears
     * it.
     */
    private void showLimitExceededScreen() {
        // play sound later through the handler
        new Handler().post(() -> mSoundAccelerationManager.playSound(SoundAccelerationManager.SOUND_3));

        mLimitText.setText(getString(R.string.acceleration_limit_exceeded));
        mLimitExceededContainer.setVisibility(View.VISIBLE);

        mStopCarTextView.setVisibility(View.GONE);
        mTimeTracking.setVisibility(View.GONE);
        mCountDownViewPager.setVisibility(View.GONE);
        mResultContainer.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.VISIBLE);
    }


    private void showTimerScreen() {
        mTimeTracking.setVisibility(View.VISIBLE);

        mCountDownViewPager.setVisibility(View.GONE);
        mStopCarTextView.setVisibility(View.GONE);
        mResultContainer.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);
    }


    /**
     * Result screen fed by the record's rank from getRecordOrder, or -1 after a save error.
     */
    private void showTimerResultScreen(Integer position) {
        // The rank arrives asynchronously and the dialog may already be detached; getString and
        // getContext need it attached.
        if (!isAdded()) {
            return;
        }

        // Null or any value other than 0, 1 or 2 falls to the default icon with the sentence
        // hidden, e.g. a fourth place (3) or the -1 from onRecordSaveError.
        int place = position != null ? position : -1;

        switch (place) {
            case 0: {
                mResultIcon.setImageResource(R.drawable.ic_star_first_big);
                mResultSentence.setVisibility(View.VISIBLE);
                mResultSentence.setTextColor(ContextCompat.getColor(getContext(), R.color.warning_orange));
                mResultSentence.setText(R.string.acceleration_new_best);
                break;
            }
            case 1: {
                mResultIcon.setImageResource(R.drawable.ic_star_second_big);
                mResultSentence.setVisibility(View.VISIBLE);
                mResultSentence.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mResultSentence.setText(R.string.acceleration_new_second_best);
                break;
            }
            case 2: {
                mResultIcon.setImageResource(R.drawable.ic_star_third_big);
                mResultSentence.setVisibility(View.VISIBLE);
                mResultSentence.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mResultSentence.setText(R.string.acceleration_new_third_best);
                break;
            }
            default: {
                mResultIcon.setImageResource(R.drawable.ic_finished_big);
                mResultSentence.setVisibility(View.GONE);
                break;
            }
        }

        // The time comes from mStopWatch, already stopped by MSG_STOP_TIMER.
        mResultTime.setText(getString(R.string.acceleration_record_time, mStopWatch.getElapsedTimeString()));

        if (mReactionMeasuring) {
            mResultReaction.setVisibility(View.VISIBLE);
            mResultReaction.setText(getResources().getString(R.string.acceleration_reaction_time, mStopWatchReaction.getElapsedTimeString()));
        } else {
            mResultReaction.setVisibility(View.GONE);
        }

        mTimeTracking.setVisibility(View.GONE);
        mCountDownViewPager.setVisibility(View.GONE);
        mStopCarTextView.setVisibility(View.GONE);
        mResultContainer.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
    }


    /**
     * Used by the retry button and by a false start in reaction mode; stopAll first cancels any
     * countdown and check.
     */
    private void restartMeasuring() {
        stopAll();

        // In reaction mode mStopWatch is not reset here.
        if (!mReactionMeasuring && mStopWatch != null) {
            resetAccelerationTimer();
        }

        // Must come after stopAll, which sets the flag to true; otherwise canStartMeasuring would
        // block every new attempt.
        mMeasuringFinished = false;
        // If the last valid speed was 0 the next attempt starts at once, otherwise it waits for a
        // zero reading.
        waitForCarStopOrAcceleration();
    }


    /**
     * Builds the record from the stopped stopwatches and the current vehicle ID; the reaction time
     * is null for acceleration runs.
     */
    private void saveRecord() {
        AccelerationRecord record = new AccelerationRecord();
        record.setTime(mStopWatch.getElapsedTime());
        record.setReaction(mReactionMeasuring ? mStopWatchReaction.getElapsedTime() : null);
        // Record type 1 marks a reaction run, 0 an acceleration run.
        record.setRecordType(mReactionMeasuring ? 1 : 0);
        record.setVin(mVin);

        // The database write runs on a new thread and both callbacks run on the main thread, where
        // the views can be changed.
        mRecordService.saveRecord(record)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onRecordSaved,
                        this::onRecordSaveError);
    }


    /**
     * A failed save or rank lookup still shows the measured time, with the plain finished icon.
     */
    private void onRecordSaveError(Throwable e) {
        Timber.e("Error in persisting acceleration record. " + e.getMessage());
        showTimerResultScreen(-1);
    }


    /**
     * The rank lookup runs only for a non-null id; its result picks the star shown in
     * showTimerResultScreen.
     */
    private void onRecordSaved(Long recordId) {
        Timber.d("Acceleration record saved with id: " + recordId);
        if (recordId != null) {
            mRecordService.getRecordOrder(recordId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::showTimerResultScreen,
                            this::onRecordSaveError);
        }
    }


    /**
     * All timer work runs through this main-thread handler so the stopwatch, the refresh loop and
     * the save happen in message order.
     */
    private void initTimer() {
        mTimerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_START_TIMER:
                        mStopWatch.start();
                        // Starts the refresh loop without delay; each MSG_UPDATE_TIMER schedules
                        // the next while updateTimer returns true.
                        mTimerHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
                        break;

                    case MSG_STOP_TIMER:
                        mStopWatch.stop();
                        // updateTimer returns true on the same pass that calls stopTimer, so one
                        // more update is queued; removing it here ends the loop before saveRecord.
                        mTimerHandler.removeMessages(MSG_UPDATE_TIMER);
                        saveRecord();
                        break;

                    case MSG_UPDATE_TIMER:
                        if (updateTimer()) {
                            mTimerHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE);
                        } else {
                            mTimerHandler.removeMessages(MSG_UPDATE_TIMER);
                        }
                        break;
                }
            }
        };
    }


    /**
     * Clears the waiting flags and marks measuring before the start message is handled, so
     * updateTimer checks the run from its first pass.
     */
    private void startAccelerationTimer() {
        mWaitingForAccelerate = false;
        mMeasuringInProgress = true;
        mWaitingForCountDown = false;
        mTimerHandler.sendEmptyMessage(MSG_START_TIMER);
    }


    /**
     * The stop message is queued, not handled at once, so the stopwatch stops after the current
     * update message finishes.
     */
    private void stopTimer() {
        mMeasuringInProgress = false;
        // The speed stays as the car sent it, so a retry waits for the car to stand.
        mActualSpeedData = null;
        mTimerHandler.sendEmptyMessage(MSG_STOP_TIMER);
    }


    /**
     * Returns whether the refresh loop should continue; false once the dialog is detached or the
     * time limit passes.
     */
    private boolean updateTimer() {
        if (isAdded()) {
            // Example: at 30 000 ms elapsed the stopwatch stops and the limit screen shows; no
            // record is saved for this run.
            if (mMeasuringInProgress && mStopWatch.getElapsedTime() >= MAX_MEASURING_TIME) {
                mStopWatch.stop();
                showLimitExceededScreen();
                return false;
            }

            if (mMeasuringInProgress && mActualSpeedData != null) {
                // A reading accepted by SpeedUtil.checkSpeed ends the run: finish sound, then
                // stopTimer queues the save and stopAll marks the run finished.
                if (SpeedUtil.checkSpeed(mActualSpeedData)) {
                    mSoundAccelerationManager.playSound(SoundAccelerationManager.SOUND_2);
                    stopTimer();
                    stopAll();
                }
            }
            // Keeps the loop alive even with no reading yet, since the first speed may arrive
            // after the timer starts.
            return true;
        } else {
            return false;
        }
    }


    /**
     * Counts down one page per second from the last page to page 0; reaching page 0 is the start
     * signal for both stopwatches.
     */
    private void startCountDown() {
        mCountDownInProgress = true;
        showCountDownScreen();
        // Example with 3 pages: 3 * 1000 + 500 = 3500 ms, ticking every 500 ms, so the first tick
        // sees 3500 / 1000 = 3, equal to the count.
        final long countDownTime = mCountDownAdapter.getCount() * COUNTDOWN_TIME_BEFORE_START + COUNTDOWN_TICK_TIME / 2;
        mCountDownTimer = new CountDownTimer(countDownTime, COUNTDOWN_TICK_TIME / 2) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division maps the remaining time to a page, e.g. 2400 ms gives page 2
                // and 900 ms gives page 0.
                int pageIndex = (int) (millisUntilFinished / COUNTDOWN_TIME_BEFORE_START);

                int count = mCountDownAdapter.getCount();
                // Only the first tick, before any page is counted off, can reach the page count;
                // it plays the countdown sound while the dialog is attached.
                if (pageIndex == count) {
                    if (isAdded()) {
                        mSoundAccelerationManager.playSound(SoundAccelerationManager.SOUND_5);
                    }
                } else if (pageIndex < count) {
                    mCountDownViewPager.setCurrentItem(pageIndex, false);

                    // Page 0 clears mCountDownInProgress, so a positive speed after this point
                    // stops the reaction timer instead of counting as a false start.
                    if (pageIndex == 0) {
                        mCountDownInProgress = false;
                        startAccelerationTimer();
                        startReactionTimer();
                    }
                }

                Log.i("acceleration", "miliseconds UntilFinished: " + millisUntilFinished + " pageIndex: " + pageIndex);
            }

            // Runs about half a second after page 0; the timer screen is shown here, while timing
            // already began at page 0.
            @Override
            public void onFinish() {
                AccelerationMeasureDialog.this.finishCountDown();
                showTimerScreen();
                Timber.d("Countdown finished, starting stopwatch");
            }

        }.start();
    }


    private void finishCountDown() {
        mCountDownInProgress = false;
        mCountDownViewPager.setVisibility(View.GONE);
    }


    /**
     * Called by the MIB client; speed handling is moved to the main thread because it touches
     * views and mTimerHandler, while the vehicle ID is only stored.
     */
    @Override
    public void onDataUpdate(@NonNull DataObject data) {
        if (data instanceof VehicleSpeed) {
            ThreadUtils.runOnMainThread(() -> AccelerationMeasureDialog.this.onVehicleSpeedUpdate((VehicleSpeed) data), null);
        } else if (data instanceof VehicleID) {
            // AcceleratorPosition data is also subscribed to, but only speed and vehicle ID are
            // handled here.
            mVin = ((VehicleID) data).getId();
        }
    }


    /**
     * Cancels every running or pending step and marks the run finished; restartMeasuring must
     * clear mMeasuringFinished afterwards for a new attempt.
     */
    private void stopAll() {
        mStopWatch.stop();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mCountDownCheck != null) {
            mTimerHandler.removeCallbacks(mCountDownCheck);
        }
        mCountDownInProgress = false;
        mWaitingForCountDown = false;
        mMeasuringInProgress = false;
        mWaitingForAccelerate = false;
        mMeasuringFinished = true;
    }


    private void startReactionTimer() {
        mStopWatchReaction.start();
    }


    private void stopReactionTimer() {
        mStopWatchReaction.stop();
    }


    /**
     * Central state step: a positive speed starts, breaks or stops something depending on the
     * flags, and a zero speed starts a new attempt when canStartMeasuring allows.
     */
    private void onVehicleSpeedUpdate(VehicleSpeed data) {
        VehicleSpeed value = convertSpeed(data);
        // Unusable readings, including failed conversions, leave both the stored speed and the
        // state untouched.
        if (value.getState() == SpeedState.invalid || value.getState() == SpeedState.not_calculated) {
            Timber.d("vehicle speed value is invalid or not calculated");
            return;
        }

        mActualSpeed = value.getSpeed();
        mActualSpeedData = value;

        Timber.d("vehicle speed update: %f", mActualSpeed);

        if (mActualSpeed > 0) {
            // Moving during the countdown counts as a false start and the attempt is restarted.
            if (mCountDownInProgress) {
                Timber.d("Acceleration countdown cheating! Accelerated before countdown end");
                restartMeasuring();
                // Played after restartMeasuring because its stop screen stops the current sound
                // first.
                mSoundAccelerationManager.playSound(SoundAccelerationManager.SOUND_3);

            } else if (mWaitingForAccelerate) {
                mWaitingForAccelerate = false;
                startAccelerationTimer();
                showTimerScreen();
            } else if (mStopWatchReaction.isRunning()) { // is accelerated - stop reaction timer
                stopReactionTimer();
            }
        } else if (mActualSpeed == 0) {
            // Example: after a finished run mMeasuringFinished is true, so standing still does
            // nothing until the retry button calls restartMeasuring.
            if (canStartMeasuring()) {
                resolveMeasuring();
            }
        }
    }


    /**
     * True only when nothing is pending, running or finished, so repeated zero readings cannot
     * start overlapping attempts.
     */
    private boolean canStartMeasuring() {
        return !mWaitingForCountDown &&  // we are not waiting for countdown to go up
                !mMeasuringInProgress &&  // we are not measuring
                !mWaitingForAccelerate &&  // we are not waiting to accelerate measuring
                !mMeasuringFinished;  // we are not after we already measured
    }


    /**
     * Reaction runs keep their stopwatch; only acceleration runs reset it before a retry.
     */
    private void resetAccelerationTimer() {
        // Reset only for acceleration measuring
        if (!mReactionMeasuring && mStopWatch != null) {
            mStopWatch.reset();
        }
    }


    /**
     * Returns a new reading in the app's unit; when the app reports no units, metric is used, so
     * the target is km/h.
     */
    private VehicleSpeed convertSpeed(VehicleSpeed data) {
        AppUnitEnum appUnit = Application.getInstance().getUnits();
        if (appUnit == null) appUnit = AppUnitEnum.METRIC;

        SpeedUnit targetUnit;
        switch (appUnit) {
            case IMPERIAL:
                targetUnit = SpeedUnit.mph;
                break;
            case METRIC:
            default:
                targetUnit = SpeedUnit.kmh;
                break;
        }

        // Stays 0 if conversion throws, but the invalid state makes onVehicleSpeedUpdate drop the
        // reading.
        double value = 0d;
        SpeedState state;
        try {
            value = SpeedUnit.convert(data.getSpeed(), data.getUnit(), targetUnit);
            state = data.getState();
        } catch (Exception e) {
            // Any exception from reading or converting the data marks the reading invalid instead
            // of passing on.
            state = SpeedState.invalid;
        }

        return new VehicleSpeed(value, targetUnit, state);
    }

}
