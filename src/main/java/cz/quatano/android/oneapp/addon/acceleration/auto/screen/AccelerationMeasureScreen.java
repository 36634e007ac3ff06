/*
 * Runs one timed acceleration run on the car display, driven by speed samples that the MIB client
 * delivers while the screen is started. Each valid sample is converted to the app's unit and fed
 * to a small state machine. When the car stands still, plain mode shows an accelerate hint and the
 * first movement starts the stopwatch. Reaction mode instead waits one second and runs a page
 * countdown whose last page starts both stopwatches. A main-thread Handler refreshes the time
 * display until SpeedUtil.checkSpeed accepts a sample or 30 seconds pass, and a finished run is
 * shown and saved as an AccelerationRecord. Boolean flags shared by these paths decide which step
 * a sample may trigger.
 */
package cz.quatano.android.oneapp.addon.acceleration.auto.screen;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quatano.android.navigationbutton.BottomNavigationButton;
import cz.quatano.android.oneapp.addon.acceleration.Application;
import cz.quatano.android.oneapp.addon.acceleration.adapter.transformer.CountDownPageTransformer;
import cz.quatano.android.oneapp.addon.acceleration.auto.screen.adapter.CountDownAutoAdapter;
import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.addon.acceleration.service.AccelerationRecordService;
import cz.quatano.android.oneapp.addon.acceleration.util.SoundAccelerationManager;
import cz.quatano.android.oneapp.addon.acceleration.util.SpeedUtil;
import cz.quatano.android.oneapp.addon.acceleration.util.Stopwatch;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorPosition;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class AccelerationMeasureScreen extends AutoAddonScreen implements DataListener {

    /**
     * Boolean argument key; true selects reaction mode and is read both in onViewCreated and in
     * getGtmValue.
     */
    public static final String ARG_MEASURE_REACTION = "arg_reaction";

    // main container
    private TextView mStopCarTextView;

    // countdown container
    private ViewPager mCountDownViewPager;
    /**
     * Created anew by each startCountDown, and cancelled by stopAll and by onStop.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Its page count sets both the countdown length and the page the countdown starts on.
     */
    private CountDownAutoAdapter mCountDownAdapter;

    // timer container
    private RelativeLayout mTimerContainer;
    private TextView mTimerCurrentWholeTextView;
    private TextView mTimerCurrentDecimalTextView;
    private TextView mTimerReactionTextView;
    private BottomNavigationButton mButtonClose;

    //limit exceeded container
    private RelativeLayout mLimitExceededContainer;
    private TextView mLimitText;

    private BottomNavigationButton mTimerStartAgainButton;

    private SoundAccelerationManager mSoundAccelerationManager;

    private AccelerationRecordService mRecordService;

    /**
     * What codes for mTimerHandler. Start and stop are sent without delay, while the refresh
     * message resends itself every REFRESH_RATE milliseconds.
     */
    private final int MSG_START_TIMER = 0;
    private final int MSG_STOP_TIMER = 1;
    private final int MSG_UPDATE_TIMER = 2;
    /**
     * Cap on one run in milliseconds; once the stopwatch reaches 30000, updateTimer shows the
     * limit screen instead of a result.
     */
    private final long MAX_MEASURING_TIME = 30000;
    private final long COUNTDOWN_TIME_BEFORE_START = 1000;
    private final long COUNTDOWN_TICK_TIME = 1000;
    /**
     * Delay in milliseconds between display refreshes, giving about 32 updates per second.
     */
    private final int REFRESH_RATE = 31;

    /**
     * Built in initTimer on the thread running onViewCreated, so its messages and posted runnables
     * run on that thread; onStop clears its whole queue.
     */
    private Handler mTimerHandler;

    private MibClient mMibClient;
    /**
     * Latest valid converted sample, which updateTimer passes to SpeedUtil.checkSpeed on each
     * refresh.
     */
    private VehicleSpeed mActualSpeedData;
    private boolean mMeasuringInProgress = false;
    private boolean mCountDownInProgress = false;
    private boolean mWaitingForCountDown = false;
    private boolean mWaitingForAccelerate = false;
    /**
     * Set by stopAll and cleared only by restartMeasuring. After a run ends, a standing car
     * therefore starts nothing until the start again button is pressed.
     */
    private boolean mMeasuringFinished = false;
    /**
     * Last valid speed in the app's unit. It is -1 until the first valid sample arrives, so the
     * checks for exactly 0 fail before any data comes in.
     */
    private double mActualSpeed = -1;
    private boolean mReactionMeasuring = false;
    private Stopwatch mStopWatch = new Stopwatch();
    /**
     * Started on the last countdown page together with mStopWatch, and stopped by the first later
     * sample with positive speed.
     */
    private Stopwatch mStopWatchReaction = new Stopwatch();

    /**
     * Taken from VehicleID samples and stored with each saved record; it is null after onStop
     * until a new ID arrives.
     */
    private String mVin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.acceleration_auto_measure_screen, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are added here and released in onStop, so samples arrive only while the screen
        // is started.
        mMibClient = Application.getInstance().getMibDataClient();
        if (mMibClient != null) {
            mMibClient.addDataListener(this, VehicleSpeed.class);
            mMibClient.addDataListener(this, AcceleratorPosition.class);
            mMibClient.addDataListener(this, VehicleID.class);
        }

        if (mTimerHandler != null && mMeasuringInProgress && mStopWatch.isRunning()) {
            // Resumes the display refresh loop that onStop cleared.
            mTimerHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
        }

        if (getActivity() != null) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        // mSoundAccelerationManager is assigned in onViewCreated, which runs before onStart in the
        // fragment lifecycle.
        mSoundAccelerationManager.requestAudioFocus();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mMibClient != null) {
            mMibClient.releaseDataListener(this);
        }
        if (mTimerHandler != null) {
            // Drops queued start, stop and refresh messages and the delayed countdown start so none
            // of them run while the screen is stopped.
            mTimerHandler.removeCallbacksAndMessages(null);
        }
        if (mWaitingForCountDown || mCountDownInProgress) {
            // A pending or running countdown is abandoned; the next standstill sample after
            // onStart begins it again.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            mCountDownInProgress = false;
            mWaitingForCountDown = false;
            showWaitForCarStopScreen();
        }

        mVin = null;

        if (getActivity() != null) {
            getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        }

        mSoundAccelerationManager.releaseAudioFocus();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSoundAccelerationManager = SoundAccelerationManager.getInstance(Application.getInstance());

        if (getArguments() != null) {
            // Without arguments the screen stays in plain mode.
            mReactionMeasuring = getArguments().getBoolean(ARG_MEASURE_REACTION);
        }

        mStopCarTextView = view.findViewById(R.id.acceleration_measure_stop_car);
        mCountDownViewPager = view.findViewById(R.id.acceleration_countdown_view_pager);
        mTimerContainer = view.findViewById(R.id.acceleration_timer_container);
        mTimerCurrentWholeTextView = view.findViewById(R.id.timer_whole);
        mTimerCurrentDecimalTextView = view.findViewById(R.id.timer_decimal);
        mTimerReactionTextView = view.findViewById(R.id.acceleration_timer_reaction);
        mTimerStartAgainButton = view.findViewById(R.id.acceleration_button_start_again);
        mTimerStartAgainButton.setOnClickListener(view1 -> restartMeasuring());
        mButtonClose = getView().findViewById(R.id.acceleration_dialog_button_close);
        mButtonClose.setOnClickListener(view1 -> dismiss());

        mLimitExceededContainer = view.findViewById(R.id.container_limit_exceeded);
        mLimitText = view.findViewById(R.id.limit_text);

        // initTimer must run before waitForCarStopOrAcceleration, because in reaction mode
        // resolving posts to mTimerHandler.
        initService();
        initRecycler();
        initTimer();
        waitForCarStopOrAcceleration();
    }

    /**
     * The argument picks which of the two getGtmValue strings this screen reports.
     */
    @Nullable
    @Override
    protected String getGtmValue() {
        if (getArguments() != null && getArguments().getBoolean(ARG_MEASURE_REACTION)) {
            return "aa_acc_measure_reaction";
        }
        return "aa_acc_measure";
    }

    /**
     * Stops the current sound and any run, then opens the screen of the matching mode through an
     * Intent whose action is that screen's class name.
     */
    private void dismiss() {

        mSoundAccelerationManager.stopCurrentSound();
        stopAll();

        Intent returnToMeasureScreen = mReactionMeasuring ? new Intent(AccelerationWithReactionScreen.class.getName()) :
                new Intent(AccelerationScreen.class.getName());

        Application.getInstance().startScreen(returnToMeasureScreen);
    }

    /**
     * Chooses the start path for a standing car: reaction mode counts down, and plain mode waits
     * for the car to move.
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

    private void initRecycler() {
        int screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        int offsetPx = (-1) * screenWidthPx / 2;
        mCountDownAdapter = new CountDownAutoAdapter(getContext());
        mCountDownViewPager.setAdapter(mCountDownAdapter);

        mCountDownViewPager.setPageTransformer(true, new CountDownPageTransformer());
    }

    private void waitForCarStopOrAcceleration() {
        // Only a speed of exactly 0 counts as standing; the initial -1 does not. The stop screen
        // comes first, so the accelerate hint that resolving may show stays.
        showWaitForCarStopScreen();
        if (mActualSpeed == 0) {
            resolveMeasuring();
        }
    }

    private void waitForAccelerate() {
        mWaitingForAccelerate = true;
        showWaitForAccelerateScreen();
    }

    private void showCountDownScreen() {
        // jump to the last page while hidden so the countdown starts without animation
        mCountDownViewPager.setVisibility(View.GONE);
        mCountDownViewPager.setCurrentItem(mCountDownAdapter.getCount() - 1, false);

        mCountDownViewPager.setVisibility(View.VISIBLE);
        mStopCarTextView.setVisibility(View.GONE);
        mTimerContainer.setVisibility(View.GONE);
        mTimerStartAgainButton.setVisibility(View.GONE);
        mLimitExceededContainer.setVisibility(View.GONE);
    }

    private void waitForCountDown() {
        mWaitingForCountDown = true;
        // Waits 1 s and starts the countdown only if the car is still standing. While
        // mWaitingForCountDown is set, canStartMeasuring stays false, so repeated zero-speed
        // samples schedule no extra countdowns. It is posted to mTimerHandler, so onStop cancels
        // it.
        mTimerHandler.postDelayed(() -> {
            if (mActualSpeed == 0) {
                mStopCarTextView.setVisibility(View.GONE);
                startCountDown();
            } else {
                mWaitingForCountDown = false;
            }
        }, 1000);
    }

    /**
     * Reuses the stop-screen layout, replaces only its text, and plays SOUND_1 as the cue to
     * start.
     */
    private void showWaitForAccelerateScreen() {
        showWaitForCarStopScreen();
        mStopCarTextView.setText(R.string.acceleration_auto_accelerate_to_start);

        mSoundAccelerationManager.playSound(SoundAccelerationManager.SOUND_1);
    }

    private void showWaitForCarStopScreen() {
        mStopCarTextView.setText(R.string.acceleration_dialog_stop_car);
        mStopCarTextView.setVisibility(View.VISIBLE);
        mTimerReactionTextView.setVisibility(View.GONE);
        mTimerContainer.setVisibility(View.GONE);
        mTimerStartAgainButton.setVisibility(View.GONE);
        mCountDownViewPager.setVisibility(View.GONE);
        mLimitExceededContainer.setVisibility(View.GONE);
    }

    /**
     * The sound is posted to a new Handler on the current thread, so it plays after the current
     * message finishes rather than inline.
     */
    private void showLimitExceededScreen() {
        new Handler().post(() -> mSoundAccelerationManager
                .playSound(SoundAccelerationManager.SOUND_3));

        mLimitText.setText(getString(R.string.acceleration_auto_limit_exceeded));
        mLimitExceededContainer.setVisibility(View.VISIBLE);
        mTimerStartAgainButton.setVisibility(View.VISIBLE);
        mStopCarTextView.setVisibility(View.GONE);
        mTimerReactionTextView.setVisibility(View.GONE);
        mTimerContainer.setVisibility(View.GONE);
        mCountDownViewPager.setVisibility(View.GONE);
    }

    /**
     * Shown while the stopwatch runs; the reaction text and the limit container keep whatever
     * visibility they already had.
     */
    private void showTimerScreen() {
        mTimerContainer.setVisibility(View.VISIBLE);
        mTimerStartAgainButton.setVisibility(View.GONE);
        mCountDownViewPager.setVisibility(View.GONE);
        mStopCarTextView.setVisibility(View.GONE);
    }

    /**
     * Runs from a Handler message, so it returns early once the fragment is detached, where
     * getResources would throw.
     */
    private void showTimerResultScreen() {

        if (!isAdded()) {
            return;
        }

        mTimerCurrentWholeTextView.setText(mStopWatch.getElapsedTimeWholePart());
        mTimerCurrentDecimalTextView.setText(mStopWatch.getElapsedTimeDecimalPart());

        // The reaction line appears only in reaction mode, filled with the elapsed-time string of
        // mStopWatchReaction.
        if (mReactionMeasuring) {
            mTimerReactionTextView.setVisibility(View.VISIBLE);
            mTimerReactionTextView.setText(getResources().getString(R.string.acceleration_auto_reaction_time,
                    mStopWatchReaction.getElapsedTimeString()));
        } else {
            mTimerReactionTextView.setVisibility(View.GONE);
        }

        mTimerContainer.setVisibility(View.VISIBLE);
        mTimerStartAgainButton.setVisibility(View.VISIBLE);
        mCountDownViewPager.setVisibility(View.GONE);
        mStopCarTextView.setVisibility(View.GONE);
    }

    /**
     * Called by the start again button and on a false start. stopAll cancels everything and marks
     * the run finished, then the flag is cleared so canStartMeasuring allows a new start. A car
     * already at exactly 0 resolves at once; otherwise the next zero sample does.
     */
    private void restartMeasuring() {
        stopAll();
        if (!mReactionMeasuring && mStopWatch != null) {
            resetAccelerationTimer();
        }
        mMeasuringFinished = false;
        waitForCarStopOrAcceleration();
    }

    /**
     * Type 1 marks a reaction run and 0 a plain one, and the reaction time is null in plain mode.
     * The save runs on a new thread, and its id or error comes back to the main thread only to be
     * logged.
     */
    private void saveRecord() {
        AccelerationRecord record = new AccelerationRecord();
        record.setTime(mStopWatch.getElapsedTime());
        record.setReaction(mReactionMeasuring ? Long.valueOf(mStopWatchReaction.getElapsedTime()) : null);
        record.setRecordType(mReactionMeasuring ? 1 : 0);
        record.setVin(mVin);

        mRecordService.saveRecord(record)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onRecordSaved,
                        this::onRecordSaveError);
    }

    private void onRecordSaveError(Throwable error) {
        Timber.e("Error in persisting acceleration record. " + error.getMessage());
    }

    private void onRecordSaved(Long id) {
        Timber.d("Acceleration record saved with id: " + id);
    }

    private void initTimer() {
        mTimerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_START_TIMER:
                        // The first refresh is sent right after the stopwatch starts, so the
                        // display begins counting at once.
                        mStopWatch.start();
                        mTimerHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
                        break;
                    case MSG_STOP_TIMER:
                        // Removing the queued refreshes keeps the display on the final time that
                        // showTimerResultScreen has just written.
                        mStopWatch.stop();
                        showTimerResultScreen();
                        mTimerHandler.removeMessages(MSG_UPDATE_TIMER);
                        saveRecord();
                        break;
                    case MSG_UPDATE_TIMER:
                        boolean needToContinue = updateTimer();
                        if (needToContinue) {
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
     * The flags change before the start message runs, so samples that arrive before the stopwatch
     * starts cannot begin another run.
     */
    private void startAccelerationTimer() {
        mWaitingForAccelerate = false;
        mMeasuringInProgress = true;
        mWaitingForCountDown = false;
        mTimerHandler.sendEmptyMessage(MSG_START_TIMER);
    }

    /**
     * Routes the stop through the handler, so stopping the stopwatch, showing the result and
     * saving the record happen in one message.
     */
    private void stopTimer() {
        mMeasuringInProgress = false;
        // Clearing the sample keeps checkSpeed from firing again on the same stale speed. The speed
        // stays as the car sent it, so a retry waits for the car to stand.
        mActualSpeedData = null;
        mTimerHandler.sendEmptyMessage(MSG_STOP_TIMER);
    }

    /**
     * Returns whether the refresh loop goes on. When the target is reached it still draws and
     * returns true, but the refresh it schedules waits REFRESH_RATE, so the undelayed
     * MSG_STOP_TIMER runs first and removes it.
     */
    private boolean updateTimer() {

        if (!isAdded()) {
            return false;
        }

        // The limit is checked first: a sample reaching the target after 30000 ms still ends in
        // the limit screen, and no record is saved.
        if (mMeasuringInProgress && mStopWatch.getElapsedTime() >= MAX_MEASURING_TIME) {
            mStopWatch.stop();
            showLimitExceededScreen();
            return false;
        } else if (mMeasuringInProgress && mActualSpeedData != null && SpeedUtil.checkSpeed(mActualSpeedData)) {
            mSoundAccelerationManager.playSound(SoundAccelerationManager.SOUND_2);
            stopTimer();
            // stopAll sets mMeasuringFinished, so later zero samples do not start a new run by
            // themselves.
            stopAll();
        }

        mTimerCurrentWholeTextView.setText(mStopWatch.getElapsedTimeWholePart());
        mTimerCurrentDecimalTextView.setText(mStopWatch.getElapsedTimeDecimalPart());

        return true;
    }

    private void startCountDown() {
        mCountDownInProgress = true;
        showCountDownScreen();
        // Example: an adapter with 4 pages gives 4 × 1000 + 100 = 4100 ms. A tick just under 4100
        // ms remaining gives 4 − 1 = 3, the last page, and ticks near 3100, 2100 and 1100 give 2,
        // 1 and 0. The extra 100 ms keeps the truncating division on the intended page when a tick
        // arrives a little late.
        long TIMER_MAX_VALUE = mCountDownAdapter.getCount() * COUNTDOWN_TICK_TIME + 100;

        mCountDownTimer = new CountDownTimer(TIMER_MAX_VALUE, COUNTDOWN_TICK_TIME) {
            @Override
            public void onTick(long milisecondsUntilFinished) {
                int pageIndex = (int) (milisecondsUntilFinished / COUNTDOWN_TICK_TIME) - 1;
                Log.i("acceleration", "miliseconds UntilFinished: " +
                        milisecondsUntilFinished + " pageIndex: " + pageIndex);

                if (mCountDownAdapter.getCount() >= pageIndex) {
                    mCountDownViewPager.setCurrentItem(pageIndex, true);
                }

                // Sounds and timers start only while the fragment is attached, and page 0 is the
                // go signal.
                if (isAdded()) {
                    if (pageIndex == 0) {
                        mCountDownInProgress = false;
                        startAccelerationTimer();
                        // Both stopwatches start on the same tick, so reaction time runs from the
                        // go signal to the first moving sample.
                        startReactionTimer();
                        mSoundAccelerationManager.playSound(SoundAccelerationManager.SOUND_1);
                    } else {
                        mSoundAccelerationManager.playSound(SoundAccelerationManager.SOUND_4);
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish comes after the tick where the stopwatch already started; it only hides
                // the countdown and shows the running timer.
                finishCountDown();
                showTimerScreen();
                Timber.d("Countdown finished, starting stopwatch");
            }
        }.start();
    }

    private void finishCountDown() {
        mCountDownInProgress = false;
        mCountDownViewPager.setVisibility(View.GONE);
    }

    @Override
    public void onDataUpdate(@NonNull DataObject dataObject) {
        // Speed samples are handled on the main thread, where the views and the state flags are
        // used, while the VIN is stored on the calling thread. Only these two types are acted on.
        if (dataObject instanceof VehicleSpeed) {
            ThreadUtils.runOnMainThread(() -> onVehicleSpeedUpdate((VehicleSpeed) dataObject), null);
        } else if (dataObject instanceof VehicleID) {
            mVin = ((VehicleID) dataObject).getId();
        }
    }

    @Override
    public void onEditAvailabilityChanged(boolean isEditAvailable) {
        // Ignore for now
    }

    private void stopAll() {
        mStopWatch.stop();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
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

    private void onVehicleSpeedUpdate(VehicleSpeed vehicleSpeed) {
        vehicleSpeed = convertSpeed(vehicleSpeed);
        // Samples flagged invalid are dropped and change nothing, including those whose conversion
        // threw.
        if (vehicleSpeed.getState() == SpeedState.invalid || vehicleSpeed.getState() == SpeedState.not_calculated) {
            Timber.d("vehicle speed value is invalid or not calculated");
            return;
        }

        mActualSpeed = vehicleSpeed.getSpeed();
        mActualSpeedData = vehicleSpeed;

        Timber.d("vehicle speed update: %f", mActualSpeed);
        // A positive speed during a countdown is a false start, with SOUND_3 and a restart. While
        // waiting in plain mode it starts the run; otherwise it may end the reaction measurement.
        // Each case returns, so one sample triggers at most one of them.
        if (mActualSpeed > 0) {
            if (mCountDownInProgress) {
                mSoundAccelerationManager.playSound(SoundAccelerationManager.SOUND_3);
                Timber.d("Acceleration countdown cheating! Accelerated before countdown end");
                restartMeasuring();
                return;
            }

            if (mWaitingForAccelerate) {
                mWaitingForAccelerate = false;
                startAccelerationTimer();
                showTimerScreen();
                return;
            }

            if (mStopWatchReaction.isRunning()) {
                stopReactionTimer();
                return;
            }
        } else if (mActualSpeed == 0 && canStartMeasuring()) {
            resolveMeasuring();
        }
    }

    /**
     * A running countdown is covered by mWaitingForCountDown, which stays set from the delayed
     * post until startAccelerationTimer, stopAll or onStop clears it.
     */
    private boolean canStartMeasuring() {
        return !mWaitingForCountDown && !mMeasuringInProgress && !mWaitingForAccelerate && !mMeasuringFinished;
    }

    /**
     * The target unit follows the app units, and METRIC is used when they are unset. If conversion
     * throws, the sample comes back with speed 0 and state invalid, so onVehicleSpeedUpdate
     * ignores it.
     */
    private VehicleSpeed convertSpeed(VehicleSpeed vehicleSpeed) {
        SpeedUnit targetUnit = SpeedUnit.kmh;
        AppUnitEnum appUnit = Application.getInstance().getUnits();
        if (appUnit == null) {
            appUnit = AppUnitEnum.METRIC;
        }

        switch (appUnit) {
            case METRIC:
                targetUnit = SpeedUnit.kmh;
                break;
            case IMPERIAL:
                targetUnit = SpeedUnit.mph;
                break;
        }

        double speed = 0;
        SpeedState state;
        try {
            speed = SpeedUnit.convert(vehicleSpeed.getSpeed(), vehicleSpeed.getUnit(), targetUnit);
            state = vehicleSpeed.getState();
        } catch (Exception e) {
            state = SpeedState.invalid;
        }

        return new VehicleSpeed(speed, targetUnit, state);
    }

    /**
     * Zeroes the plain-mode stopwatch and redraws its digits; in reaction mode mStopWatch is left
     * untouched here.
     */
    private void resetAccelerationTimer() {
        if (!mReactionMeasuring && mStopWatch != null) {
            mStopWatch.reset();
            mTimerCurrentWholeTextView.setText(mStopWatch.getElapsedTimeWholePart());
            mTimerCurrentDecimalTextView.setText(mStopWatch.getElapsedTimeDecimalPart());
        }
    }
}
