/*
 * Holds one forecast entry that Gson fills from JSON keys such as temp, weather, speed and deg,
 * with a nested temperature block and an array of weather descriptions. equals compares entries
 * field by field and hands the nested parts to Temperature.equals and WeatherInfo.equals. Weather
 * keeps up to three of these and uses this equals for its own comparison.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import com.google.gson.annotations.SerializedName;

public class Forecast {

    @SerializedName("temp")
    Temperature mTemperature;

    @SerializedName("weather")
    WeatherInfo[] mWeather;

    @SerializedName("pressure")
    double mPressure;

    @SerializedName("humidity")
    double mHumidity;

    @SerializedName("speed")
    double mWindSpeed;

    @SerializedName("deg")
    double mWindAngle;

    @SerializedName("clouds")
    int mClouds;

    @SerializedName("snow")
    double mSnow;

    @SerializedName("rain")
    double mRain;

    /**
     * Gson uses this no-argument constructor before it sets fields by reflection, so unset numbers
     * stay 0 and unset objects stay null.
     */
    public Forecast() {
    }

    public Forecast(Temperature mTemperature, WeatherInfo[] mWeather, double mPressure, double mHumidity, double mWindSpeed, double mWindAngle, int mClouds, double mSnow, double mRain) {
        this.mTemperature = mTemperature;
        this.mWeather = mWeather;
        this.mPressure = mPressure;
        this.mHumidity = mHumidity;
        this.mWindSpeed = mWindSpeed;
        this.mWindAngle = mWindAngle;
        this.mClouds = mClouds;
        this.mSnow = mSnow;
        this.mRain = mRain;
    }

    public Temperature getTemperature() {
        return mTemperature;
    }

    public WeatherInfo[] getWeather() {
        return mWeather;
    }

    public double getHumidity() {
        return mHumidity;
    }

    public double getPressure() {
        return mPressure;
    }

    public double getRain() {
        return mRain;
    }

    public double getSnow() {
        return mSnow;
    }

    public double getWindAngle() {
        return mWindAngle;
    }

    public double getWindSpeed() {
        return mWindSpeed;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Forecast)) {
            return false;
        }

        // Numeric fields are compared with ==, so they must match exactly. The temperature counts
        // as equal when both sides are null or when Temperature.equals accepts them.
        boolean basicPropertiesEquals = (mTemperature == null ? ((Forecast) obj).mTemperature == null
                : mTemperature.equals(((Forecast) obj).mTemperature))
                && mPressure == ((Forecast) obj).mPressure
                && mHumidity == ((Forecast) obj).mHumidity
                && mWindSpeed == ((Forecast) obj).mWindSpeed
                && mWindAngle == ((Forecast) obj).mWindAngle
                && mClouds == ((Forecast) obj).mClouds
                && mSnow == ((Forecast) obj).mSnow
                && mRain == ((Forecast) obj).mRain;

        // A null array on either side matches only another null. When both arrays are present,
        // their lengths must agree before any element is checked.
        boolean weatherInfoArrayEquals = mWeather == null || ((Forecast) obj).mWeather == null
                ? mWeather == ((Forecast) obj).mWeather
                : mWeather.length == ((Forecast) obj).mWeather.length;
        // Elements are compared in pairs by index, so the same entries in another order, such as
        // [Rain, Clear] against [Clear, Rain], fail at index 0. Any mismatch returns false at
        // once.
        if (weatherInfoArrayEquals && mWeather != null) {
            for (int i = 0; i < mWeather.length; i++) {
                if (!mWeather[i].equals(((Forecast) obj).mWeather[i])) {
                    return false;
                }
            }
        }

        return basicPropertiesEquals && weatherInfoArrayEquals;
    }
}
