package cz.quatano.android.oneapp.addonlib.tools.server.skoda.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one telemetry sample of a car: the metric name, its timestamp and its value.
 */
public class CarTelemetryMetric {

    @SerializedName("metric")
    public String metric;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("value")
    public double value;

    public CarTelemetryMetric() {
    }

    public CarTelemetryMetric(String metric, long timestamp, double value) {
        this.metric = metric;
        this.timestamp = timestamp;
        this.value = value;
    }
}
