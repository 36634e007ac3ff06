/*
 * Groups the rides of one calendar day inside a Month and lazily derives two figures from them: a
 * plain sum of each ride's telemetry value and a distance-weighted average. Each value comes from
 * RideTelemetryHelper for the telemetry chosen in the owning GraphData. Cached totals stay null
 * until computed and are reset whenever a ride is added.
 */
package cz.quatano.android.oneapp.addon.drive.model.graph;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.util.RideTelemetryHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Day {

	@SuppressWarnings({"FieldCanBeLocal", "unused"})
	final public Month mMonth;
	final public int mDay;
	final public Date mDate;
	final public ArrayList<RideEntry> mRides = new ArrayList<>();
	Double mWeightedSum;
	Double mWeightedCount;
	Double mSum;

	public Day(Month month, RideEntry ride, Calendar calendar) {
		mMonth = month;
		mDay = getDay(calendar);
		mDate = calendar.getTime();
		addRideEntry(ride, calendar);
	}

	/**
	 * Compares only the day of month, so the caller must already have matched year and month;
	 * false tells the caller to open a new Day.
	 */
	boolean addRideEntry(RideEntry ride, Calendar calendar) {
		if (mDay == getDay(calendar)) {
			mRides.add(ride);
			mWeightedSum = null;
			mWeightedCount = null;
			mSum = null;
			return true;
		}
		return false;
	}

	private int getDay(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Rides with no value are skipped; for example, values 10 and 20 over distances 1 and 3 give
	 * sum 30, weighted sum 70 and count 4.
	 */
	void compute() {
		if (mRides.isEmpty()) {
			mWeightedSum = 0.;
			mWeightedCount = 0.;
			mSum = 0.;
			return;
		}

		double sum = 0;
		double count = 0;
		double weightedSum = 0;
		for (RideEntry rideEntry : mRides) {
			Double weight = RideTelemetryHelper.getValue(mMonth.mGraphData.mTelemetry, rideEntry);
			if (weight != null) {
				sum += weight;
				weightedSum += weight * rideEntry.mTotalDistance;
				count += rideEntry.mTotalDistance;
			}
		}
		mWeightedSum = weightedSum;
		mWeightedCount = count;
		mSum = sum;
	}

	public double getValueSum() {
		if (mSum == null) {
			compute();
		}
		return mSum != null ? mSum : 0;
	}

	/**
	 * Zero total distance returns 0 instead of dividing; the example above yields 70 / 4 = 17.5.
	 */
	public double getWeightedAverage() {
		if (mWeightedCount == null || mWeightedSum == null) {
			compute();
		}
		if (mWeightedCount == null || mWeightedSum == null || mWeightedCount == 0) {
			return 0;
		}
		return mWeightedSum / mWeightedCount;
	}
}
