/*
 * Replays a recorded ride on a bottom card: the seek bar's progress (0 to 1) is mapped to a time
 * within the ride, and that time is used to look up the surrounding telemetry and GPS samples,
 * interpolate the shown value and move the map target. The play, rewind and fast-forward buttons
 * change the Speed state and pass its signed multiplier to updatePlayer. updatePlayer restyles the
 * buttons and starts or stops a TimeAnimator, whose ticks advance the seek bar by delta time times
 * that multiplier. While stopped (speed 0) the card shows the ride's maximum for the chosen
 * telemetry instead of the sample at the current time. The telemetry type travels as an enum
 * ordinal in the fragment arguments.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.map;

import android.animation.TimeAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.m4b.maps.model.LatLng;

import cz.quatano.android.navigationbutton.BottomNavigationButton;
import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapDetailData;
import cz.quatano.android.oneapp.addon.drive.ui.SensitiveSeekBar;
import cz.quatano.android.oneapp.addon.drive.util.RideTelemetryHelper;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.R;

/**
 * Player bottom card implementation
 */

public class PlayerBottomCard extends BaseBottomCard implements TimeAnimator.TimeListener {

	/**
	 * Key under which createInstance stores the telemetry ordinal and from which getTelemetry
	 * reads it back.
	 */
	private static final String	ARG_TELEMETRY		= "telemetry";

	private ImageView mIcon;
	private TextView mTitle;
	private TextView mValue;
	private TextView mRecord;
	private TextView mElapsed;
	private TextView mRemaining;
	private SensitiveSeekBar mSeekBar;

	private BottomNavigationButton mPlayButton;
	private BottomNavigationButton mRewButton;
	private BottomNavigationButton mFfwdButton;
	private TextView mRewText;
	private TextView mFfwdText;

	private TimeAnimator mAnimator;
	/**
	 * True while the seek bar knob is touched; onTimeUpdate then skips advancing so a drag is not
	 * overwritten by playback.
	 */
	private boolean mTimerPause;
	/**
	 * Holds play state, direction and exponent; its getValue is the signed multiplier applied to
	 * animator delta time, with 0 meaning stopped.
	 */
	private final Speed mSpeed = new Speed();

	/**
	 * Cursor positions left by the previous findByTime lookups, passed back as starting hints;
	 * null before the first lookup.
	 */
	private Integer mLastTelemetryIndex;
	private Integer mLastGpsIndex;

	/**
	 * Create new instance
	 *
	 * @param type Telemetry type
	 * @return Created instance
	 */
	public static PlayerBottomCard createInstance(TelemetryHelper.Telemetry type) {
		PlayerBottomCard card = new PlayerBottomCard();
		if (card.getArguments() == null) {
			card.setArguments(new Bundle());
		}
		// Only the ordinal is stored, so getTelemetry must map it back through Telemetry.values().
		card.getArguments().putInt(ARG_TELEMETRY, type.ordinal());
		return card;
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.drive_ride_player_card, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mIcon = null;
		mTitle = null;
		mValue = null;
		mRecord = null;
		mElapsed = null;
		mRemaining = null;
		mSeekBar = null;
		mPlayButton = null;
		mRewButton = null;
		mFfwdButton = null;
		mRewText =null;
		mFfwdText =null;

		// Runs after the views are nulled, so only the animator and play state are stopped; the
		// view part of updatePlayer is skipped.
		updatePlayer(0);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Closing replaces this card with a FromToBottomCard.
		view.findViewById(R.id.close).setOnClickListener((c) -> showBottomCard(new FromToBottomCard()));

		mIcon = (ImageView) view.findViewById(R.id.icon);
		mTitle = (TextView) view.findViewById(R.id.title);
		mValue = (TextView) view.findViewById(R.id.value);
		mRecord = (TextView) view.findViewById(R.id.record);
		mElapsed = (TextView) view.findViewById(R.id.elapsed);
		mRemaining = (TextView) view.findViewById(R.id.remaining);
		mSeekBar = (SensitiveSeekBar) view.findViewById(R.id.seek_bar);

		mPlayButton = (BottomNavigationButton) view.findViewById(R.id.btn_play);
		mRewButton = (BottomNavigationButton) view.findViewById(R.id.btn_rew);
		mFfwdButton = (BottomNavigationButton) view.findViewById(R.id.btn_ffwd);

		mRewText = (TextView) view.findViewById(R.id.txt_rew_speed);
		mFfwdText = (TextView) view.findViewById(R.id.txt_ffwd_speed);

		// Clears any knob-touch pause left from a previous view so playback is not stuck.
		mTimerPause = false;

		// Must run after the button fields above are assigned, since it attaches listeners to
		// them.
		initStaticViews();
	}

	@Override
	protected void processData(final RideMapFragment mapFragment, final RideMapDetailData data, final CarEntity car) {
		// Views are filled, and the seek bar listener installed, only once ride data has been
		// delivered.
		initViewsWithData(data);
	}

	@Override
	public void onActive() {
		getMapFragment().invalidate();

		super.onActive();
		// The map gets the telemetry type and loses its gestures so that it follows the target set
		// during playback.
		getMapFragment().setTelemetry(getTelemetry());
		getMapFragment().setAllGesturesEnabled(false);

		if (mSeekBar != null) {
			// Re-applies the seek bar's own progress; updatePlayer does the same after stopping
			// the animator.
			mSeekBar.setProgress(mSeekBar.getProgress());
		}

		// Achievement
		GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_15);
	}

	@Override
	public void onInactive() {
		super.onInactive();
		// Leaving the card stops playback and the animator.
		updatePlayer(0);
	}

	/**
	 * Get telemetry type
	 *
	 * @return Telemetry
	 */
	@Nullable
	protected TelemetryHelper.Telemetry getTelemetry() {
		// A missing argument yields -1, so getTelemetry returns null rather than failing.
		final int ordinal = getArguments().getInt(ARG_TELEMETRY, -1);
		return (ordinal >= 0 && ordinal < TelemetryHelper.Telemetry.values().length) ? TelemetryHelper.Telemetry.values()[ordinal] : null;
	}

	/**
	 * Init static views - buttons
	 */
	private void initStaticViews() {
		// Each button mutates mSpeed first and hands the resulting signed speed to updatePlayer.
		mPlayButton.setOnClickListener((view) -> updatePlayer(mSpeed.play()));
		mRewButton.setOnClickListener((view) -> updatePlayer(mSpeed.backward()));
		mFfwdButton.setOnClickListener((view) -> updatePlayer(mSpeed.forward()));
	}

	/**
	 * Init views with data
	 *
	 * @param data Data
	 */
	private void initViewsWithData(RideMapDetailData data) {
		// If any part of the data is missing, the views keep their old content and no listener is
		// installed.
		if (data == null || data.mRideEntry == null || data.mRecords == null || data.mHelper == null) {
			return;
		}

		// Renders the current position at once; later changes arrive through the listener, which
		// captures this data object.
		onProgressChanged(mSeekBar.getProgress(), data);

		mSeekBar.setListener(new SensitiveSeekBar.OnSensitiveSeekBarChangeListener() {
			@Override
			public void onProgressChanged(final double progress) {
				PlayerBottomCard.this.onProgressChanged(progress, data);
			}

			@Override
			public void onKnobTouchChange(final boolean touch) {
				mTimerPause = touch;
			}
		});
	}

	/**
	 * Called when progress changed
	 *
	 * @param progress Progress
	 * @param data Ride data
	 */
	private void onProgressChanged(final double progress, final RideMapDetailData data) {
		// Example: a 600000 ms ride at progress 0.25 gives elapsed 150000 ms and remaining 450000
		// ms.
		final long rideTime = getRideTime(data);
		final long elapsed = Math.round(rideTime * progress);

		mElapsed.setText(DataFormatUtils.formatTimePeriod(elapsed));
		mRemaining.setText(TextUtils.concat("- ", DataFormatUtils.formatTimePeriod(rideTime - elapsed)));

		RideMapFragment mapFragment = getMapFragment();
		if (mapFragment != null) {
			// Absolute timestamp used to search both cursors.
			final long time = data.mRideEntry.getStartTime() + elapsed;

			// While stopped the ride maximum is shown; only during playback is the telemetry
			// sample at this time looked up.
			if (mSpeed.getValue() == 0) {
				showRecord(data);
			}
			else {
				// findByTime yields the pair of entries around the time; the cursor's resulting
				// position is kept as the hint for the next lookup.
				final MapDataEntry telemetry[] = RideTelemetryHelper.findByTime(data.mTelemetryDataCursor, time, mLastTelemetryIndex);
				mLastTelemetryIndex = data.mTelemetryDataCursor.getPosition();

				if (telemetry != null) {
					showValue(data, telemetry, time);
				}
			}

			final MapDataEntry gps[] = RideTelemetryHelper.findByTime(data.mGpsDataCursor, time, mLastGpsIndex);
			mLastGpsIndex = data.mGpsDataCursor.getPosition();

			// The map moves only while the card is active and both GPS samples have a time and
			// position.
			if (isActive() && gps != null && gps.length == 2 && gps[0] != null && gps[0].getTime() != null &&
					gps[0].getLatLng() != null && gps[1] != null && gps[1].getTime() != null && gps[1].getLatLng() != null) {
				// Example: samples at 1000 and 3000 ms with time 1500 give ratio 0.25, a quarter
				// of the way from the first to the second point. At or before the first sample the
				// target sits on it; past the second the target is cleared.
				final double ratio = ((double) time - gps[0].getTime()) / (gps[1].getTime() - gps[0].getTime());
				if (ratio <= 0) {
					mapFragment.setTarget(gps[0].getLatLng(), gps[1].getLatLng());
				}
				else if (ratio > 1) {
					mapFragment.clearTarget();
				}
				else {
					// Linear interpolation of latitude and longitude, with the second sample
					// passed along as the next point.
					final double lat = gps[0].getLatLng().latitude + (gps[1].getLatLng().latitude - gps[0].getLatLng().latitude) * ratio;
					final double lon = gps[0].getLatLng().longitude + (gps[1].getLatLng().longitude - gps[0].getLatLng().longitude) * ratio;
					mapFragment.setTarget(new LatLng(lat, lon), gps[1].getLatLng());
				}
			}
		}
	}

	/**
	 * Get total ride time
	 *
	 * @param data Data
	 * @return Millis
	 */
	private long getRideTime(RideMapDetailData data) {
		// End time falls back from the recorded end to the last update and finally to now, so a
		// ride without either is measured up to the current moment.
		final long endTime;
		if (data.mRideEntry.getEndTime() != null) {
			endTime = data.mRideEntry.getEndTime();
		}
		else if (data.mRideEntry.mLastUpdate > 0L) {
			endTime = data.mRideEntry.mLastUpdate;
		}
		else {
			endTime = System.currentTimeMillis();
		}

		return endTime - data.mRideEntry.getStartTime();
	}

	/**
	 * Show record for current telemetry type
	 *
	 * @param data Ride data
	 */
	private void showRecord(RideMapDetailData data) {
		// Record values come from the ride entry's maxima; left G is made absolute, matching the
		// per-sample left G in showValue.
		TelemetryHelper.Telemetry telemetry = getTelemetry();
		if (telemetry != null) {
			final Double record;

			switch (telemetry) {
				case OUTPUT_POWER:
					record = data.mRideEntry.mMaxOutputPower;
					break;
				case SPEED:
					record = data.mRideEntry.mMaxVehicleSpeed;
					break;
				case RPM:
					record = data.mRideEntry.mMaxEngineSpeed;
					break;
				case LEFT_G:
					record = Math.abs(data.mRideEntry.mMaxLeftAcceleration);
					break;
				case RIGHT_G:
					record = data.mRideEntry.mMaxRightAcceleration;
					break;
				case CONSUMPTION_PRIMARY:
					record = data.mRideEntry.mMaxConsumption;
					break;
				default:
					record = null;
					// An unsupported telemetry type closes the card.
					onBackPressed();
					break;
			}

			if (record != null) {
				showValue(telemetry, data, record);
			}
		}
	}

	/**
	 * Show interpolated value for current telemetry between values or show value
	 *
	 * @param data Ride data
	 * @param telemetry Telemetry values pair
	 * @param time Selected time of ride
	 */
	private void showValue(RideMapDetailData data, MapDataEntry telemetry[], long time) {
		// The ratio is clamped to [0,1] so the value stays between the two samples. Example: 50 at
		// 1000 ms and 70 at 2000 ms with time 1250 give ratio 0.25 and value 55.
		final double ratio = ((double)time - telemetry[0].getTime()) / (telemetry[1].getTime() - telemetry[0].getTime());
		final double betweenRatio = Math.min(Math.max(ratio, 0.0), 1.0);

		final Double value;
		TelemetryHelper.Telemetry telemetryType = getTelemetry();

		if (telemetryType != null) {
			final Double valueBefore;
			final Double valueAfter;

			switch (telemetryType) {
				case OUTPUT_POWER:
					valueBefore = telemetry[0].mOutputPower;
					valueAfter = telemetry[1].mOutputPower;
					break;
				case SPEED:
					valueBefore = telemetry[0].speed;
					valueAfter = telemetry[1].speed;
					break;
				case RPM:
					valueBefore = telemetry[0].mRPM;
					valueAfter = telemetry[1].mRPM;
					break;
				case LEFT_G:
					// Missing G values count as 0, while the other types keep null and are handled
					// below.
					valueBefore = telemetry[0].mGLeft != null ? Math.abs(telemetry[0].mGLeft) : 0.0;
					valueAfter = telemetry[1].mGLeft != null ? Math.abs(telemetry[1].mGLeft) : 0.0;
					break;
				case RIGHT_G:
					valueBefore = telemetry[0].mGRight != null ? telemetry[0].mGRight : 0.0;
					valueAfter = telemetry[1].mGRight != null ? telemetry[1].mGRight : 0.0;
					break;
				case CONSUMPTION_PRIMARY:
					valueBefore = telemetry[0].mConsumption;
					valueAfter = telemetry[1].mConsumption;
					break;
				default:
					valueBefore = valueAfter = null;
					onBackPressed();
					break;
			}

			// If only one side has a value it is used unchanged; if both are missing nothing is
			// shown.
			if (valueBefore != null || valueAfter != null) {
				if (valueBefore != null && valueAfter != null) {
					value = valueBefore + betweenRatio * (valueAfter - valueBefore);
				}
				else {
					value = valueBefore != null ? valueBefore : valueAfter;
				}
			}
			else {
				value = null;
			}

			if (value != null) {
				showValue(telemetryType, data, value);
			}
		}
	}

	/**
	 * Show telemetry value for specified type and data
	 *
	 * @param data Ride data
	 * @param value Value
	 */
	private void showValue(TelemetryHelper.Telemetry type, RideMapDetailData data, double value) {
		final AppUnitEnum units = Application.getInstance().getUnits();
		// When stopped the value is the ride maximum, so the titles switch to their maximum
		// variants.
		final boolean predict = mSpeed.getValue() == 0;

		switch (type) {
			case OUTPUT_POWER: {
				mIcon.setImageResource(data.mHelper.getIcon(type, value));
				mValue.setText(DataFormatUtils.formatDoubleZeroDecimal(value));
				// The record badge shows only when the value exactly equals the stored record,
				// which in practice happens mostly when the stopped card shows the maximum.
				mRecord.setVisibility(data.mRecords.mMaxOutputPower == null || data.mRecords.mMaxOutputPower.mMaxOutputPower != value ? View.GONE : View.VISIBLE);
				mTitle.setText(predict ? R.string.drive_max_horse_power : R.string.drive_horse_power);
				break;
			}
			case SPEED: {
				mIcon.setImageResource(data.mHelper.getIcon(type, value));
				// The value is multiplied by 1000 and formatted from metres per second into the
				// user's units; element 2 of the returned array is the text shown.
				mValue.setText(SpeedUnit.format(getContext(), value * 1000.0d, SpeedUnit.mps, units)[2]);
				mRecord.setVisibility(data.mRecords.mMaxSpeed == null || data.mRecords.mMaxSpeed.mMaxVehicleSpeed != value ? View.GONE : View.VISIBLE);
				mTitle.setText(predict ? R.string.drive_max_speed : R.string.drive_speed);
				break;
			}
			case RPM: {
				mIcon.setImageResource(data.mHelper.getIcon(type, value));
				mValue.setText(DataFormatUtils.formatDoubleZeroDecimal(value));
				mRecord.setVisibility(data.mRecords.mMaxRpm == null || data.mRecords.mMaxRpm.mMaxEngineSpeed != value ? View.GONE : View.VISIBLE);
				mTitle.setText(predict ? R.string.drive_max_rpm : R.string.drive_rpm);
				break;
			}
			case LEFT_G: {
				mIcon.setImageResource(data.mHelper.getIcon(type, value));
				mValue.setText(DataFormatUtils.formatDoubleTwoDecimal(Math.abs(value)));
				mRecord.setVisibility(data.mRecords.mMaxLeftG == null || data.mRecords.mMaxLeftG.mMaxLeftAcceleration != value ? View.GONE : View.VISIBLE);
				mTitle.setText(predict ? R.string.drive_max_left_g : R.string.drive_left_g);
				break;
			}
			case RIGHT_G: {
				mIcon.setImageResource(data.mHelper.getIcon(type, value));
				mValue.setText(DataFormatUtils.formatDoubleTwoDecimal(value));
				mRecord.setVisibility(data.mRecords.mMaxRightG == null || data.mRecords.mMaxRightG.mMaxRightAcceleration != value ? View.GONE : View.VISIBLE);
				mTitle.setText(predict ? R.string.drive_max_right_g : R.string.drive_right_g);
				break;
			}
			case CONSUMPTION_PRIMARY: {
				final CarEntity car = getCarEntity();
				mIcon.setImageResource(data.mHelper.getIcon(type, value));
				if (car != null) {
					// Consumption is scaled by 1000 × 100 and formatted from the car's base unit;
					// without a car the text is cleared, and the record badge is always hidden for
					// this type.
					mValue.setText(ConsumptionUnit.format(getContext(), value * 1000.0 * 100.0, ConsumptionUnit.getBaseUnit(car.engineTypePrimary), car.engineTypePrimary, units)[2]);
				}
				else {
					mValue.setText(null);
				}
				mRecord.setVisibility(View.GONE);
				mTitle.setText(predict ? R.string.drive_max_consumption : R.string.drive_consumption);
				break;
			}
			default:
				onBackPressed();
				break;
		}
	}

	/**
	 * Update player layout
	 *
	 * @param speed Playing speed
	 */
	private void updatePlayer(int speed) {
		// View updates run only while views exist; after onDestroyView only the stop logic below
		// runs.
		if (mPlayButton != null) {
			mPlayButton.setImageAndBackground(
					ContextCompat.getDrawable(getContext(), speed == 0 ? R.drawable.ic_play : R.drawable.ic_pause),
					ContextCompat.getColor(getContext(), speed == 0 ? R.color.dividers : R.color.skoda_green));

			// Rewind is highlighted and its multiplier label shown only for speeds below -1,
			// fast-forward only above 1, so normal forward play at 1 shows neither.
			mRewButton.setBackgroundColor(ContextCompat.getColor(getContext(), speed < -1 ? R.color.skoda_green : R.color.bg));
			mRewText.setText(getString(R.string.drive_player_speed, Math.abs(speed)));
            mRewText.setVisibility(speed < -1 ? View.VISIBLE : View.INVISIBLE);

			mFfwdButton.setBackgroundColor(ContextCompat.getColor(getContext(), speed > 1 ? R.color.skoda_green : R.color.bg));
			mFfwdText.setText(getString(R.string.drive_player_speed, Math.abs(speed)));
            mFfwdText.setVisibility(speed > 1 ? View.VISIBLE : View.INVISIBLE);

			final RideMapFragment mapFragment = getMapFragment();
			if (mapFragment != null) {
				// Stopping returns the map to overview mode.
				mapFragment.setMapOverviewMode(speed == 0);
			}
		}

		// mPlay is reset here because onInactive and onDestroyView pass 0 without going through
		// Speed. The listener is detached before end() so no further tick arrives.
		if (speed == 0) {
			mSpeed.mPlay = false;
			if (mAnimator != null) {
				mAnimator.setTimeListener(null);
				mAnimator.end();
				mAnimator = null;

				if (mSeekBar != null) {
					mSeekBar.setProgress(mSeekBar.getProgress());
				}
			}
		}
		else if (mAnimator == null) {
			mAnimator = new TimeAnimator();
			mAnimator.setTimeListener(this);
			mAnimator.start();
		}
	}

	@Override
	public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
		if (!mTimerPause) {
			RideMapDetailData data = getData();

			if (data != null && mSpeed.getValue() != 0 && mSeekBar != null) {
				final double rideTime = getRideTime(data);
				// Example: a 600000 ms ride at progress 0.5 is 300000 ms; a 16 ms tick at speed 4
				// adds 64 ms, giving 300064 / 600000 ≈ 0.50011.
				final double newProgress = (Math.round(mSeekBar.getProgress() * rideTime) + deltaTime * mSpeed.getValue()) / rideTime;

				// Leaving [0,1] in either direction clicks play, which stops playback because it
				// is running, and rewinds to the start.
				if (!(newProgress < 0) && !(newProgress > 1)) {
					mSeekBar.setProgress(newProgress);
				}
				else {
					mPlayButton.callOnClick();

					if (mSeekBar != null) {
						mSeekBar.setProgress(0);
					}
				}
			}
		}
	}

	@Nullable
	@Override
	protected String getGtmValue() {
		return null;
	}

	/**
	 * Player speed util class
	 */
	private static class Speed {

		private static final int DIRECTION_FORWARD = 1;
		private static final int DIRECTION_BACKWARD = -1;

		/**
		 * Speed magnitude is BASE to the power of the exponent, which stays within 0..4, giving 1,
		 * 2, 4, 8 or 16.
		 */
		private static final int BASE = 2;
		private static final int MAX_EXPONENT = 4;

		private boolean mPlay = false;
		private int mDirection = DIRECTION_FORWARD;
		private int mExponent = 0;

		/**
		 * Get final speed value
		 *
		 * @return Speed
		 */
		public int getValue() {
			// Example: backward with exponent 3 gives -1 × 8 = -8; any state gives 0 while not
			// playing.
			return mPlay ? mDirection * (int) Math.pow(BASE, mExponent) : 0;
		}

		/**
		 * Toggle play
		 *
		 * @return Speed
		 */
		public int play() {
			// Starting always resets to forward at speed 1; stopping keeps direction and exponent,
			// but getValue returns 0.
			if (mPlay) {
				mPlay = false;
			}
			else {
				mDirection = DIRECTION_FORWARD;
				mExponent = 0;
				mPlay = true;
			}

			return getValue();
		}

		/**
		 * Move forward
		 *
		 * @return speed
		 */
		public int forward() {
			// From stopped, play() resets the exponent to 0 and the increase below makes it 1, so
			// the first press gives 2; later presses give 4, 8 and 16, then wrap to 1.
			if (!mPlay) {
				play();
			}

			if (mDirection != DIRECTION_FORWARD) {
				mDirection = DIRECTION_FORWARD;
				mExponent = 0;
			}

			increaseExponent();

			return getValue();
		}

		/**
		 * Move backward
		 *
		 * @return Speed
		 */
		public int backward() {
			if (!mPlay) {
				play();
			}

			// Switching from forward resets the exponent, so the first backward press gives -2.
			if (mDirection != DIRECTION_BACKWARD) {
				mDirection = DIRECTION_BACKWARD;
				mExponent = 0;
			}

			increaseExponent();

			return getValue();
		}

		/**
		 * Increase exponent and check limits
		 */
		private void increaseExponent() {
			mExponent++;

			// Passing exponent 4 wraps back to forward at speed 1, even from backward: -16
			// followed by another backward press becomes +1.
			if (mExponent > 4) {
				mExponent = 0;
				mDirection = DIRECTION_FORWARD;
			}
		}

	}
}
