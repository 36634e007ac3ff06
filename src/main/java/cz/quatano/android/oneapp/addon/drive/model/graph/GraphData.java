/*
 * Builds a month and day tree from a cursor of rides, then derives graph statistics and bars for
 * one telemetry. The constructor reads all rows first, then computes the average, sum and maxima,
 * and builds the bar list last, so each step sees the full tree. Each ride goes to the last Month,
 * which passes it to its last Day; a ride that doesn't fit opens a new Month or Day, so only
 * adjacent rides of the same month or day are grouped together.
 */
package cz.quatano.android.oneapp.addon.drive.model.graph;

import android.database.Cursor;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GraphData {

	public final ArrayList<Month> mMonths = new ArrayList<>();
	public final List<BarModel> mBars;
	public final TelemetryHelper.Telemetry mTelemetry;
	public final TelemetryHelper mHelper;
	public final double mMonthlyAverage;
	public final double mValueSum;
	public final double mMaxValue;
	public final double mMaxSumValue;

	public GraphData(TelemetryHelper.Telemetry telemetry, Cursor cursor, TelemetryHelper helper) {
		mTelemetry = telemetry;
		mHelper = helper;

		sortRides(cursor);

		mMonthlyAverage = computeMonthlyAverage();
		mValueSum = computeSum();
		mMaxValue = computeMax();
		mMaxSumValue = computeMaxSum();
		mBars = createBars();
	}

	private void sortRides(Cursor cursor) {
		// A null, closed or empty cursor leaves no months, so every statistic is 0 and the bar
		// list is empty.
		if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
			return;
		}
		// One Calendar is reused for every row; Month and Day keep their own Date objects obtained
		// from getTime.
		Calendar calendar = Calendar.getInstance();
		do {
			RideEntry ride = new RideEntry(cursor);
			calendar.setTimeInMillis(ride.mStartTime);
			addRideEntry(ride, calendar);
		} while (cursor.moveToNext());
	}

	/**
	 * Always returns true: a new Month is opened whenever the last one rejects the ride's year or
	 * month.
	 */
	private boolean addRideEntry(RideEntry ride, Calendar calendar) {
		Month month = getLastMonth();
		if (month != null && month.addRideEntry(ride, calendar)) {
			return true;
		}

		month = new Month(this, ride, calendar);
		mMonths.add(month);
		return true;
	}

	@Nullable
	private Month getLastMonth() {
		if (!mMonths.isEmpty()) {
			return mMonths.get(mMonths.size() - 1);
		}
		return null;
	}

	/**
	 * Averages the months' header values, that is, monthly sums for cumulative telemetries and
	 * monthly weighted averages for the rest.
	 */
	private double computeMonthlyAverage() {
		if (mMonths.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (Month month : mMonths) {
			sum += month.getHeaderValue();
		}
		return sum / mMonths.size();
	}

	private double computeSum() {
		if (mMonths.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (Month month : mMonths) {
			sum += month.getValueSum();
		}
		return sum;
	}

	private double computeMax() {
		if (mMonths.isEmpty()) {
			return 0;
		}
		Double max = null;
		for (Month month : mMonths) {
			final double value = month.getMaxValue();
			if (max == null || value > max) {
				max = value;
			}
		}
		return max != null ? max : 0;
	}

	private double computeMaxSum() {
		if (mMonths.isEmpty()) {
			return 0;
		}
		Double max = null;
		for (Month month : mMonths) {
			final double value = month.getMaxSumValue();
			if (max == null || value > max) {
				max = value;
			}
		}
		return max != null ? max : 0;
	}

	private List<BarModel> createBars() {
		List<BarModel> bars = new ArrayList<>();
		for (Month month : mMonths) {
			for (Day day : month.mDays) {
				// Cumulative telemetries draw each day's sum in green; the others draw the day's
				// weighted average in the colour the helper picks for that value.
				switch (mTelemetry) {
					case DISTANCE:
					case TOTAL_TIME:
					case DRIVE_TIME:
					case DRIVE_COST:
						bars.add(new BarModel(day.getValueSum(), mHelper.mGreen, day.mDate));
						break;
					default:
						bars.add(new BarModel(day.getWeightedAverage(),
						                      mHelper.getValueColor(mTelemetry, day.getWeightedAverage()),
						                      day.mDate));
				}
			}
		}
		return bars;
	}

	/**
	 * Agrees with createBars: the largest daily sum for cumulative telemetries, otherwise the
	 * largest daily weighted average.
	 */
	public double getBarMax() {
		switch (mTelemetry) {
			case DISTANCE:
			case TOTAL_TIME:
			case DRIVE_TIME:
			case DRIVE_COST:
				return mMaxSumValue;
			default:
				return mMaxValue;
		}
	}
}
