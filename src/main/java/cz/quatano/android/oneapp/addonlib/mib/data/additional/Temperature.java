/*
 * Holds a forecast's temperature readings, which Gson maps from the keys day, max, min, night, eve
 * and morn, or which the full constructor sets. Getters return each value, and equals lets
 * Forecast compare its temperature blocks.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import com.google.gson.annotations.SerializedName;

public class Temperature {

    public static final double ICY_ROAD_TEMPERATURE_LIMIT = 5;

    @SerializedName("day")
    double mAverage;

    @SerializedName("max")
    double mMax;

    @SerializedName("min")
    double mMin;

    @SerializedName("night")
    double mNight;

    @SerializedName("eve")
    double mEvening;

    @SerializedName("morn")
    double mMorning;

    /**
     * Gson needs this no-argument constructor, and any reading that is absent from the JSON stays
     * 0.
     */
    public Temperature() {
    }

    public Temperature(double mAverage, double mMax, double mMin, double mNight, double mEvening, double mMorning) {
        this.mAverage = mAverage;
        this.mMax = mMax;
        this.mMin = mMin;
        this.mNight = mNight;
        this.mEvening = mEvening;
        this.mMorning = mMorning;
    }

    public double getAverage() {
        return mAverage;
    }

    public double getMax() {
        return mMax;
    }

    public double getMin() {
        return mMin;
    }

    public double getEvening() {
        return mEvening;
    }

    public double getMorning() {
        return mMorning;
    }

    public double getNight() {
        return mNight;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Temperature)) {
            return false;
        }

        // All six readings are compared with ==, so each must match exactly: 20.0 and 20.0 match,
        // while 20.0 and 20.05 do not.
        return mAverage == ((Temperature) obj).mAverage
                && mMax == ((Temperature) obj).mMax
                && mMin == ((Temperature) obj).mMin
                && mNight == ((Temperature) obj).mNight
                && mMorning == ((Temperature) obj).mMorning
                && mEvening == ((Temperature) obj).mEvening;
    }
}
