/*
 * Gson-serialized request body that carries a start value, an end value and an array of metric
 * names, each stored exactly as passed to the constructor.
 */
package cz.quatano.android.oneapp.lib.server.skoda.model;

import com.google.gson.annotations.SerializedName;

public class CarTelemetryRequest {
    @SerializedName("start") private long mStart;
    @SerializedName("end") private long mEnd;
    @SerializedName("metrics") private String[] mMetrics;

    public CarTelemetryRequest(long start, long end, String[] metrics) {
        mStart = start;
        mEnd = end;
        mMetrics = metrics;
    }
}
