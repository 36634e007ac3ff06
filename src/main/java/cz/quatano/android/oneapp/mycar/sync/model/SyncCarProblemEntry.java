/*
 * One warning item from the server, holding a numeric warn id and an optional dynamic value
 * string, which SyncCarProblem.save copies into a stored problem row.
 */
package cz.quatano.android.oneapp.mycar.sync.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncCarProblemEntry {
	@SerializedName("warnId")
	@Expose
	private long mWarnId;
	@SerializedName("dynamicValue")
	@Expose
	private String mDynamicValue;

	public SyncCarProblemEntry() {
	}

	public SyncCarProblemEntry(long warnId, String dynamicValue) {
		mWarnId = warnId;
		mDynamicValue = dynamicValue;
	}

	public long getWarnId() {
		return mWarnId;
	}

	public String getDynamicValue() {
		return mDynamicValue;
	}
}
