/*
 * Maps one stored telemetry row (metric name, timestamp, value and car id) to and from provider
 * content values and cursors; the column annotations define the table's columns and types.
 */
package cz.quatano.android.oneapp.lib.utils.telemetry;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;

import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.CarTelemetryMetric;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

public class TelemetryDbEntry extends BaseEntry {

	/**
	 * The provider URI that every query, insert and delete in the telemetry code uses.
	 */
	@ContentUri
	public static final Uri CONTENT_URI = Uri.parse(String.format("content://cz.quatano.android.oneapp.lib.addon/%s", "telemetry"));

	@Column("TEXT")
	public static final String METRIC = "metric";
	@Column("INTEGER")
	public static final String TIMESTAMP = "timestamp";
	@Column("REAL")
	public static final String VALUE = "value";
	@Column("TEXT")
	public static final String CAR_ID = "car_id";

	public CarTelemetryMetric mMetric;

	public String mCarId;

	/**
	 * Reads the cursor's current row; missing values give a null name, a timestamp of -1 and a
	 * value of 0.0.
	 */
	public TelemetryDbEntry(Cursor cursor) {
		super(cursor);

		mCarId = CursorUtils.getString(cursor, CAR_ID, null);

		mMetric = new CarTelemetryMetric(
				CursorUtils.getString(cursor, METRIC, null),
				CursorUtils.getLong(cursor, TIMESTAMP, -1L),
				CursorUtils.getDouble(cursor, VALUE, 0.0)
		);
	}

	/**
	 * Builds a row for insertion; the car id may be null only when the caller passes null.
	 */
	public TelemetryDbEntry(String carId, CarTelemetryMetric metric) {

		mCarId = carId;
		mMetric = metric;
	}

	@Override
	protected void fillContentValues(ContentValues contentValues) {

		// With a null metric, all three metric columns are stored as null; the car id is written
		// as given.
		contentValues.put(METRIC, mMetric != null ? mMetric.metric : null);
		contentValues.put(TIMESTAMP, mMetric != null ? mMetric.timestamp : null);
		contentValues.put(VALUE, mMetric != null ? mMetric.value : null);
		contentValues.put(CAR_ID, mCarId);
	}
}
