/*
 * Holds one calendar month of rides inside GraphData, split into Day entries in arrival order. It
 * rolls up the days' sums and distance-weighted totals and finds the largest daily average and the
 * largest daily sum, caching these until a new Day is appended. getHeaderValue picks which figure
 * stands for the month under the GraphData's telemetry.
 */
package cz.quatano.android.oneapp.addon.drive.model.graph;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Month {

	@SuppressWarnings({"FieldCanBeLocal", "unused"})
	final public GraphData mGraphData;
	final public int mYear;
	final public int mMonth;
	final public Date mDate;
	final public ArrayList<Day> mDays = new ArrayList<>();
	Double mWeightedSum;
	Double mWeightedCount;
	Double mSum;
	Double mMax;
	Double mMaxSum;

	public Month(GraphData graphData, RideEntry ride, Calendar calendar) {
		mGraphData = graphData;
		mYear = getYear(calendar);
		mMonth = getMonth(calendar);
		mDate = calendar.getTime();
		addRideEntry(ride, calendar);
	}

	private int getYear(Calendar calendar) {
		return calendar.get(Calendar.YEAR);
	}

	private int getMonth(Calendar calendar) {
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * Rejects rides from another year or month; otherwise it tries the last Day and opens a new
	 * one when the day of month differs.
	 */
	boolean addRideEntry(RideEntry ride, Calendar calendar) {
		if (mYear != getYear(calendar) || mMonth != getMonth(calendar)) {
			return false;
		}

		final Day day = getLastDay();
		if (day == null || !day.addRideEntry(ride, calendar)) {
			Day newDay = new Day(this, ride, calendar);
			mDays.add(newDay);

			mWeightedSum = null;
			mWeightedCount = null;
			mSum = null;
			mMax = null;
			mMaxSum = null;
		}
		return true;
	}

	@Nullable
	private Day getLastDay() {
		if (!mDays.isEmpty()) {
			return mDays.get(mDays.size() - 1);
		}
		return null;
	}

	/**
	 * The month average pools every ride: days with weighted sums 70 and 30 over distances 4 and 1
	 * give 100 / 5 = 20, not the mean of the two day averages.
	 */
	void compute() {
		if (mDays.isEmpty()) {
			mWeightedSum = 0.;
			mWeightedCount = 0.;
			mSum = 0.;
			mMax = 0.;
			mMaxSum = 0.;
			return;
		}

		double sum = 0;
		double count = 0;
		double weightedSum = 0;
		Double max = null;
		Double maxSum = null;
		for (Day day : mDays) {
			// Computes any day whose cache is still null, so its fields can be read directly
			// below.
			if (day.mSum == null || day.mWeightedSum == null || day.mWeightedCount == null) {
				day.compute();
			}
			sum += day.mSum != null ? day.mSum : 0;
			weightedSum += day.mWeightedSum != null ? day.mWeightedSum : 0;
			count += day.mWeightedCount != null ? day.mWeightedCount : 0;
			final double value = day.getWeightedAverage();
			if (max == null || value > max) {
				max = value;
			}
			final double valueSum = day.getValueSum();
			if (maxSum == null || valueSum > maxSum) {
				maxSum = valueSum;
			}
		}
		mWeightedSum = weightedSum;
		mWeightedCount = count;
		mSum = sum;
		mMax = max != null ? max : 0;
		mMaxSum = maxSum != null ? maxSum : 0;
	}

	public double getValueSum() {
		if (mSum == null) {
			compute();
		}
		return mSum != null ? mSum : 0;
	}

	public double getWeightedAverage() {
		if (mWeightedCount == null || mWeightedSum == null) {
			compute();
		}
		if (mWeightedCount == null || mWeightedSum == null || mWeightedCount == 0) {
			return 0;
		}
		return mWeightedSum / mWeightedCount;
	}

	public double getMaxValue() {
		if (mMax == null) {
			compute();
		}
		return mMax != null ? mMax : 0;
	}

	public double getMaxSumValue() {
		if (mMaxSum == null) {
			compute();
		}
		return mMaxSum != null ? mMaxSum : 0;
	}

	/**
	 * Time, distance and cost add up over the month; other telemetries use the distance-weighted
	 * average.
	 */
	public double getHeaderValue() {
		switch (mGraphData.mTelemetry) {
			case TOTAL_TIME:
			case DRIVE_TIME:
			case DISTANCE:
			case DRIVE_COST:
				return getValueSum();
			default:
				return getWeightedAverage();
		}
	}
}
